// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.actions;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.run.ui.TabInfoProvider;
import com.intellij.database.run.ui.ValueEditorTab;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.Disposer;
import com.intellij.stubhost.Extensions;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import java.util.Comparator;

public final class ShowEditMaximizedAction {
  private ShowEditMaximizedAction() {
  }

  /** Shows the value editor tabs that apply to the grid, by priority, in a window over the grid. */
  public static JTabbedPane getView(DataGrid grid, AnActionEvent e) {
    JTabbedPane tabs = new JTabbedPane();
    JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(grid.getPanel().getComponent()));
    Extensions.INSTANCE.extensions(ValueEditorTab.EP_NAME).stream()
      .filter(ValueEditorTab.class::isInstance).map(ValueEditorTab.class::cast)
      .filter(tab -> tab.applicable(grid)).sorted(Comparator.comparingInt(ValueEditorTab::getPriority))
      .forEach(tab -> {
        TabInfoProvider info = tab.createTabInfoProvider(grid);
        Disposer.register(grid, info);
        Disposer.register(info, info.getViewer());
        tabs.addTab(info.getTitle(), info.getComponent());
      });
    dialog.setContentPane(tabs);
    dialog.setSize(800, 600);
    dialog.setLocationRelativeTo(grid.getPanel().getComponent());
    dialog.setVisible(true);
    return tabs;
  }
}

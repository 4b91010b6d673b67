// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;

public final class GridUtil {
  private static final Key<DataGridSettings> SETTINGS = Key.create("DataGridSettings");

  private GridUtil() {
  }

  public static ActionGroup getGridPopupActions() {
    AnAction group = ActionManager.getInstance().getAction("Console.TableResult.PopupGroup");
    return group instanceof ActionGroup ? (ActionGroup)group : new DefaultActionGroup();
  }

  public static void trySetSettingsProvider(DataGrid grid, DataGridAppearance appearance) {
    grid.putUserData(SETTINGS, new DataGridSettings());
  }

  public static DataGridSettings getSettings(CoreGrid<?, ?> grid) {
    return grid.getUserData(SETTINGS);
  }

  /** Puts a toolbar of each registered group above the grid. */
  public static void addGridHeaderComponent(DataGrid grid, boolean vertical, String groupId, String secondaryGroupId) {
    JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    for (String id : new String[]{groupId, secondaryGroupId}) {
      AnAction group = ActionManager.getInstance().getAction(id);
      if (group instanceof ActionGroup) {
        var toolbar = ActionManager.getInstance().createActionToolbar("EditorToolbar", (ActionGroup)group, !vertical);
        toolbar.setTargetComponent(grid.getPreferredFocusedComponent());
        header.add(toolbar.getComponent());
      }
    }
    JComponent panel = grid.getPanel().getComponent();
    panel.add(header, vertical ? BorderLayout.WEST : BorderLayout.NORTH);
  }
}

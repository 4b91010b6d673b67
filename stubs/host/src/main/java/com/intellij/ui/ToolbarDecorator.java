// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.ui.components.JBScrollPane;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import java.awt.BorderLayout;

/** A panel with a small toolbar (Add, Remove) above a scrolled table. */
public final class ToolbarDecorator {
  private final JTable myTable;
  private Runnable myAddAction;
  private Runnable myRemoveAction;
  private final java.util.List<com.intellij.openapi.actionSystem.AnAction> myExtraActions = new java.util.ArrayList<>();

  private ToolbarDecorator(JTable table) {
    myTable = table;
  }

  public static ToolbarDecorator createDecorator(JTable table) {
    return new ToolbarDecorator(table);
  }

  public ToolbarDecorator setAddAction(Runnable action) {
    myAddAction = action;
    return this;
  }

  public ToolbarDecorator setRemoveAction(Runnable action) {
    myRemoveAction = action;
    return this;
  }

  public JPanel createPanel() {
    JToolBar toolbar = new JToolBar();
    toolbar.setFloatable(false);
    if (myAddAction != null) {
      JButton add = new JButton("+");
      add.setToolTipText("Add");
      add.addActionListener(e -> myAddAction.run());
      toolbar.add(add);
    }
    if (myRemoveAction != null) {
      JButton remove = new JButton("\u2212");
      remove.setToolTipText("Remove");
      remove.setEnabled(myTable.getSelectedRow() != -1);
      myTable.getSelectionModel().addListSelectionListener(e -> remove.setEnabled(myTable.getSelectedRow() != -1));
      remove.addActionListener(e -> {
        if (myTable.isEditing()) myTable.getCellEditor().stopCellEditing();
        myRemoveAction.run();
      });
      toolbar.add(remove);
    }
    for (com.intellij.openapi.actionSystem.AnAction action : myExtraActions) {
      JButton button = new JButton(action.getTemplateText());
      Runnable update = () -> {
        com.intellij.openapi.actionSystem.AnActionEvent event = event(action);
        action.update(event);
        button.setEnabled(event.getPresentation().isEnabled());
      };
      update.run();
      myTable.getSelectionModel().addListSelectionListener(e -> update.run());
      myTable.getModel().addTableModelListener(e -> update.run());
      button.addActionListener(e -> action.actionPerformed(event(action)));
      toolbar.add(button);
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(new JBScrollPane(myTable), BorderLayout.CENTER);
    return panel;
  }

  public ToolbarDecorator addExtraAction(com.intellij.openapi.actionSystem.AnAction action) {
    myExtraActions.add(action);
    return this;
  }

  public ToolbarDecorator disableAddAction() {
    myAddAction = null;
    return this;
  }

  public ToolbarDecorator disableRemoveAction() {
    myRemoveAction = null;
    return this;
  }

  private static com.intellij.openapi.actionSystem.AnActionEvent event(com.intellij.openapi.actionSystem.AnAction action) {
    return com.intellij.openapi.actionSystem.AnActionEvent.createFromAnAction(
      action, null, "ToolbarDecorator", com.intellij.openapi.actionSystem.DataContext.EMPTY_CONTEXT);
  }

  /**
   * No move buttons are ever built in this stub, so both disable calls change nothing, whereas the
   * IntelliJ Platform's decorator can show up and down buttons that these calls turn off.
   */
  public ToolbarDecorator disableUpAction() {
    return this;
  }

  public ToolbarDecorator disableDownAction() {
    return this;
  }
}

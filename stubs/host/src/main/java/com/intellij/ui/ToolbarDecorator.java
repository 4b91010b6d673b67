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
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(new JBScrollPane(myTable), BorderLayout.CENTER);
    return panel;
  }

  public ToolbarDecorator disableUpAction() {
    return this;
  }

  public ToolbarDecorator disableDownAction() {
    return this;
  }
}

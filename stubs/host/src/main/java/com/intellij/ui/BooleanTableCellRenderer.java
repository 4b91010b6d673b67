// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;

/** Shows a Boolean cell as a check box. */
public class BooleanTableCellRenderer extends JCheckBox implements TableCellRenderer {
  public BooleanTableCellRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
    setSelected(Boolean.TRUE.equals(value));
    setBackground(selected ? table.getSelectionBackground() : table.getBackground());
    return this;
  }
}

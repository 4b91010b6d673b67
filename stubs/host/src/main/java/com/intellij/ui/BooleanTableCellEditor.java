// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/** Edits a Boolean cell with a check box. */
public class BooleanTableCellEditor extends DefaultCellEditor {
  public BooleanTableCellEditor() {
    super(new JCheckBox());
    ((JCheckBox)getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
  }
}

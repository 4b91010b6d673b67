// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

import javax.swing.JComponent;

public interface GridPanel {
  JComponent getComponent();
}

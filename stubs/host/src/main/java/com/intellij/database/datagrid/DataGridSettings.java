// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

public class DataGridSettings {
  public boolean isStripedTable() {
    return false;
  }
}

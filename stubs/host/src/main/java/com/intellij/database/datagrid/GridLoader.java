// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

public interface GridLoader {
  void loadFirstPage(GridRequestSource source);
}

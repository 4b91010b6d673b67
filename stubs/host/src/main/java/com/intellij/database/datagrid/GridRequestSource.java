// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

public class GridRequestSource {
  public final GridRequestPlace place;

  public GridRequestSource(GridRequestPlace place) {
    this.place = place;
  }

  public interface GridRequestPlace {
    DataGrid getGrid();
  }
}

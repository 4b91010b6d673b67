// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

public class GridHelperImpl implements GridHelper {
  @Override
  public boolean hasTargetForEditing(CoreGrid<GridRow, GridColumn> grid) {
    return true;
  }

  @Override
  public boolean canAddRow(CoreGrid<GridRow, GridColumn> grid) {
    return true;
  }

  @Override
  public boolean isEditable(CoreGrid<GridRow, GridColumn> grid) {
    return true;
  }

  @Override
  public boolean canMutateColumns(CoreGrid<GridRow, GridColumn> grid) {
    return true;
  }
}

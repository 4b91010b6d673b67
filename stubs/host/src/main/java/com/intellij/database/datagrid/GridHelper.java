// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

import com.intellij.openapi.util.Key;

public interface GridHelper {
  Key<GridHelper> KEY = Key.create("GridHelper");

  static void set(CoreGrid<?, ?> grid, GridHelper helper) {
    grid.putUserData(KEY, helper);
  }

  static GridHelper get(CoreGrid<?, ?> grid) {
    GridHelper helper = grid.getUserData(KEY);
    return helper != null ? helper : new GridHelperImpl();
  }

  boolean hasTargetForEditing(CoreGrid<GridRow, GridColumn> grid);

  boolean canAddRow(CoreGrid<GridRow, GridColumn> grid);

  boolean isEditable(CoreGrid<GridRow, GridColumn> grid);

  boolean canMutateColumns(CoreGrid<GridRow, GridColumn> grid);
}

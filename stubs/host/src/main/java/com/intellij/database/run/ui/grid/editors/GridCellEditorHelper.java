// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.CoreGrid;
import com.intellij.openapi.util.Key;

public interface GridCellEditorHelper {
  Key<GridCellEditorHelper> KEY = Key.create("GridCellEditorHelper");

  static void set(CoreGrid<?, ?> grid, GridCellEditorHelper helper) {
    grid.putUserData(KEY, helper);
  }
}

// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.openapi.actionSystem.DataKey;

public final class DatabaseDataKeys {
  public static final DataKey<DataGrid> DATA_GRID_KEY = DataKey.create("DATA_GRID_KEY");

  private DatabaseDataKeys() {
  }
}

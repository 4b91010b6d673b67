// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.run.ui.grid.renderers;

import com.intellij.database.datagrid.CoreGrid;
import com.intellij.openapi.util.Key;

import java.util.List;

public class GridCellRendererFactories {
  private static final Key<GridCellRendererFactories> KEY = Key.create("GridCellRendererFactories");
  private final List<? extends GridCellRendererFactory> factories;

  public GridCellRendererFactories(List<? extends GridCellRendererFactory> factories) {
    this.factories = factories;
  }

  public static void set(CoreGrid<?, ?> grid, GridCellRendererFactories factories) {
    grid.putUserData(KEY, factories);
  }
}

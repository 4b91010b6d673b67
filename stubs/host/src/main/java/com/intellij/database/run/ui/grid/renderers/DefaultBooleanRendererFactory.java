// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.run.ui.grid.renderers;

import com.intellij.database.datagrid.DataGrid;

public class DefaultBooleanRendererFactory implements GridCellRendererFactory {
  public DefaultBooleanRendererFactory(DataGrid grid) {
  }
}

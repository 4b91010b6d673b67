// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.run.ui.grid.editors;

public class GridCellEditorHelperImpl implements GridCellEditorHelper {
}

// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.run.ui.grid.renderers;

public interface GridCellRendererFactory {
}

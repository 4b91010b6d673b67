/*
 * Builds a JSON object from inlay settings and stores it as the cell's "inlay" metadata inside the
 * notebook's performModification block; if the cell's note is not a BasicNotebookImpl, the cell is
 * left unchanged.
 */
package com.intellij.bigdatatools.visualization.inlays

import com.google.gson.JsonObject
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl

object NotebookInlaySettingsZeppelinAdapter {
  fun save(settings: NotebookInlaySettings, cell: NotebookCell) {
    val inlayMetadata = JsonObject()
    saveSizeAndCollapsedState(settings, inlayMetadata)
    (cell.note as? BasicNotebookImpl)?.performModification {
      cell.setMetadata("inlay", inlayMetadata)
    }
  }

  private fun saveSizeAndCollapsedState(settings: NotebookInlaySettings, inlayMetadata: JsonObject) {
    // Null fields are omitted, so height 300 with null collapsed yields {"size":{"height":300}}.
    if (settings.height != null) {
      val size = JsonObject()
      size.addProperty("height", settings.height)
      inlayMetadata.add("size", size)
    }

    if (settings.collapsed != null) {
      inlayMetadata.addProperty("collapsed", settings.collapsed)
    }
  }
}

package com.intellij.bigdatatools.notebooks.core.impl.nbformat

import com.google.gson.JsonElement

/**
 * Keeps the plug-in's own values beside a note's or a cell's server fields.
 */
interface NotebookMetadataAware {
  fun getMetadata(key: String): JsonElement?

  fun setMetadata(key: String, value: JsonElement)

  fun removeMetadata(key: String)
}

/*
 * Pairs an output code with its result messages and converts both to a Gson JSON tree once, during
 * construction.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.CellResultMessage
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.OutputCode
import com.squareup.moshi.Json

data class NotebookOutput(val code: OutputCode, @Json(name = "msg") val msg: List<CellResultMessage>) {
  /**
   * Transient keeps Gson from serializing this field, so the tree holds only code and msg.
   */
  @Transient
  val json: JsonElement = Gson().toJsonTree(this)
}

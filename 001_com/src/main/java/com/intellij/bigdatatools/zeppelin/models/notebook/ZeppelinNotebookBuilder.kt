package com.intellij.bigdatatools.zeppelin.models.notebook

import com.google.gson.JsonObject

object ZeppelinNotebookBuilder {
  /** A note of the given paragraphs' JSON, in their order. */
  fun createNotebook(name: String, id: String, cells: List<JsonObject>): ZeppelinNotebook =
    ZeppelinNotebook(id, name).also { note -> cells.forEachIndexed { index, json -> note.addCell(index, ZeppelinCell(note, json)) } }

  /** The note of the server's JSON ({id, name, paragraphs}). */
  fun fromJson(noteJson: JsonObject): ZeppelinNotebook =
    createNotebook(noteJson.get("name")?.asString ?: noteJson.get("path")?.asString ?: "",
                   noteJson.get("id").asString,
                   noteJson.getAsJsonArray("paragraphs")?.map { it.asJsonObject } ?: emptyList())
}

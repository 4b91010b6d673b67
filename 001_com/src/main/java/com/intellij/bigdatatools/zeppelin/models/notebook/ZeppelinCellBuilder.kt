package com.intellij.bigdatatools.zeppelin.models.notebook

import com.google.gson.JsonObject

object ZeppelinCellBuilder {
  /** A new paragraph of [note] (not added to it) with [text], as the server's text; the server gives its id unless [id] is set. */
  fun createFromText(note: ZeppelinNotebook, text: String, id: String = ""): ZeppelinCell =
    ZeppelinCell(note, JsonObject().apply {
      addProperty("id", id)
      addProperty("text", text)
      addProperty("status", ParagraphStatus.READY.name)
      add("config", JsonObject())
    })
}

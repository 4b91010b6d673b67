package com.intellij.bigdatatools.zeppelin.models.notebook

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.bigdatatools.zeppelin.models.connection.AngularRemoveResponse
import com.intellij.bigdatatools.zeppelin.models.connection.AngularUpdateResponse
import java.util.concurrent.ConcurrentHashMap

/**
 * A Zeppelin note: its id, its path-like name and its paragraphs as [ZeppelinCell]s.
 */
class ZeppelinNotebook(val id: String, var name: String) : BasicNotebookImpl() {
  override val mutableCells: MutableList<NotebookCell> = mutableListOf()

  @Suppress("UNCHECKED_CAST")
  override val cells: List<ZeppelinCell>
    get() = super.cells as List<ZeppelinCell>

  val hasRunningCells: Boolean
    get() = cells.any { it.isLaunched }

  fun findCell(id: String): ZeppelinCell? = cells.firstOrNull { it.id == id }

  /** The values the server shares with the note's paragraphs (angular objects), by name. */
  val angularObjects: MutableMap<String, JsonElement> = ConcurrentHashMap()

  fun updateAngularObjects(response: AngularUpdateResponse) {
    angularObjects[response.name] = response.value
  }

  fun removeAngularObject(response: AngularRemoveResponse) {
    angularObjects.remove(response.name)
  }

  /** Replaces the cells with the paragraphs of the server's [noteJson]; cells of the same id take the new fields. */
  fun updateFrom(noteJson: JsonObject) {
    val paragraphs = noteJson.getAsJsonArray("paragraphs")?.map { it.asJsonObject } ?: emptyList()
    val ids = paragraphs.map { it.get("id")?.asString }.toSet()
    cells.filter { it.id !in ids }.forEach { removeCell(it) }
    paragraphs.forEachIndexed { index, paragraph ->
      val received = ZeppelinCell(this, paragraph)
      val cell = findCell(received.id)
      if (cell == null) addCell(index, received)
      else {
        if (cells.indexOf(cell) != index) moveCell(cell, index)
        cell.updateFrom(received)
      }
    }
  }
}

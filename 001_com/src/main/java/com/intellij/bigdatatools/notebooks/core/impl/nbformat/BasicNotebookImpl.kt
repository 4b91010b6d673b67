/*
 * Cells live in a list each subclass supplies, guarded by the note's own monitor. Edits change
 * that list under the lock, then fire their event after the lock is released. Listeners sit in a
 * copy-on-write list, and every event is marked last in its batch. A move is a remove followed by
 * an add, so listeners get two events. Metadata is guarded by its own lock, separate from the
 * cells.
 */
package com.intellij.bigdatatools.notebooks.core.impl.nbformat

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.bigdatatools.notebooks.core.api.nbformat.BasicNotebook
import com.intellij.bigdatatools.notebooks.core.api.nbformat.CellAdded
import com.intellij.bigdatatools.notebooks.core.api.nbformat.CellChanged
import com.intellij.bigdatatools.notebooks.core.api.nbformat.CellRemoved
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NoteChangeEvent
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookChangeListener
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookEvent
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A note held in memory: its cells, its metadata and the listeners told of every added, removed or changed cell.
 * Changes are made under the note's lock through [performModification].
 */
abstract class BasicNotebookImpl(val metadata: JsonObject = JsonObject()) : BasicNotebook {
  /**
   * Copy-on-write lets a listener add or remove listeners while an event is being fired, because
   * iteration runs over a snapshot.
   */
  private val listeners = CopyOnWriteArrayList<NotebookChangeListener>()

  protected abstract val mutableCells: MutableList<NotebookCell>

  /**
   * Returns a copy, so callers, indexInNote among them, can iterate without holding the lock.
   */
  override val cells: List<NotebookCell>
    get() = synchronized(this) { mutableCells.toList() }

  fun <T> performModification(body: () -> T): T = synchronized(this) { body() }

  fun addCell(index: Int, cell: NotebookCell) {
    // The index is clamped and the event reports the clamped value: in a note of 3 cells, index 7
    // inserts at 3 and index -1 inserts at 0.
    val actualIndex = performModification { index.coerceIn(0, mutableCells.size).also { mutableCells.add(it, cell) } }
    fire(CellAdded(this, cell, actualIndex))
  }

  fun removeCell(cell: NotebookCell) {
    // A cell not in the note is neither removed nor reported.
    val index = performModification { mutableCells.indexOf(cell).also { if (it >= 0) mutableCells.removeAt(it) } }
    if (index >= 0) fire(CellRemoved(this, cell, index))
  }

  /**
   * toIndex counts after the removal: moving a in [a, b, c] to 2 gives [b, c] and then [b, c, a].
   * The two steps take the lock separately, so another thread can see the note without the cell in
   * between.
   */
  fun moveCell(cell: NotebookCell, toIndex: Int) {
    removeCell(cell)
    addCell(toIndex, cell)
  }

  fun notifyCellChanged(cell: NotebookCell, changedFields: Set<String>) = fire(CellChanged(this, cell, changedFields))

  fun notifyChangedNote(changedFields: Set<String>) = fire(NoteChangeEvent(this, changedFields))

  override fun addNotebookChangeListener(listener: NotebookChangeListener) {
    listeners.add(listener)
  }

  override fun removeNotebookChangeListener(listener: NotebookChangeListener) {
    listeners.remove(listener)
  }

  override fun getMetadata(key: String): JsonElement? = synchronized(metadata) { metadata.get(key) }

  override fun setMetadata(key: String, value: JsonElement) = synchronized(metadata) { metadata.add(key, value) }

  override fun removeMetadata(key: String) {
    synchronized(metadata) { metadata.remove(key) }
  }

  /**
   * Runs on the caller's thread, outside the lock; a listener that throws is logged, and the rest
   * are still called.
   */
  private fun fire(event: NotebookEvent) {
    event.isLastInBatch = true
    listeners.forEach {
      try {
        it.onEvent(event)
      }
      catch (t: Throwable) {
        Logger.getInstance(BasicNotebookImpl::class.java).error(t)
      }
    }
  }
}

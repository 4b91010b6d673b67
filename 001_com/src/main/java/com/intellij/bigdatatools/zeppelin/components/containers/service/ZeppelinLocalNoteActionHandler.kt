/*
 * Applies each cell action of the editor directly to the editor's note, with no server request.
 * The constructor registers one listener with the editor and dispose removes it, so the handler
 * must be disposed to stop it from changing the note. Added and cloned cells are built by newCell,
 * which gives each of them a fresh paragraph id.
 */
package com.intellij.bigdatatools.zeppelin.components.containers.service

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.editor.NotebookUtils
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.editor.listener.ZeppelinEditorActionListener
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCellBuilder
import com.intellij.openapi.Disposable
import java.util.UUID

/**
 * The cell actions of a note that is not on a server (a local file): they change the editor's note itself.
 */
class ZeppelinLocalNoteActionHandler(private val zeppelinEditor: ZeppelinEditor) : Disposable {
  private val note = zeppelinEditor.note

  private val listener = object : ZeppelinEditorActionListener {
    override fun addCell(index: Int, text: String) = note.addCell(index, newCell(text))
    override fun deleteCell(cell: NotebookCell) = note.removeCell(cell)
    // The clone goes right after its source; a cell at index 2 yields a new cell at index 3. Only
    // the source text is passed on, and the clone gets a new id.
    override fun cloneCell(cell: NotebookCell) = note.addCell(cell.indexInNote + 1, newCell(cell.text))
    override fun moveCell(cell: NotebookCell, toIndex: Int) = note.moveCell(cell, toIndex)
    override fun mergeCellWithNext(cell: NotebookCell) = NotebookUtils.mergeCellWithNext(zeppelinEditor, cell)
    // Every cell of this note is expected to be a ZeppelinCell; any other kind fails the cast.
    override fun setCellTitle(cell: NotebookCell, title: String) {
      (cell as ZeppelinCell).title = title
    }
    override fun clearCellOutput(cell: ZeppelinCell) = cell.setOutput(null)
    override fun clearAllOutput() = note.cells.forEach { it.setOutput(null) }
  }

  init {
    zeppelinEditor.addActionListener(listener)
  }

  /**
   * The random UUID suffix keeps new ids from colliding with the ids the note already has.
   */
  private fun newCell(text: String) = ZeppelinCellBuilder.createFromText(note, text, "paragraph_" + UUID.randomUUID())

  override fun dispose() {
    zeppelinEditor.removeActionListener(listener)
  }
}

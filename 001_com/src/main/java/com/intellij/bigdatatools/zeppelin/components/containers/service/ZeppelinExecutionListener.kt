/*
 * Writes the progress and output pushed for a note's paragraphs into the editor's matching cells;
 * its listener is added to the connection at creation and removed on dispose.
 */
package com.intellij.bigdatatools.zeppelin.components.containers.service

import com.intellij.bigdatatools.zeppelin.components.ZeppelinNoteCachedConnection
import com.intellij.bigdatatools.zeppelin.components.connections.ZeppelinConnectionListener
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.openapi.Disposable

/**
 * Shows a running paragraph's progress and output in the editor's note as the server pushes them over [connection].
 */
class ZeppelinExecutionListener(private val zeppelinEditor: ZeppelinEditor,
                                private val connection: ZeppelinNoteCachedConnection) : Disposable {
  private val listener = object : ZeppelinConnectionListener {
    override fun updateParagraphProgress(paragraphId: String, progress: Int) {
      // A paragraph missing from the editor's note is skipped.
      zeppelinEditor.note.findCell(paragraphId)?.progress = progress
    }

    override fun appendParagraphOutput(paragraphId: String, index: Int, data: String) {
      // Adds the printed chunk to the cell's result at index, whereas updateParagraphOutput
      // replaces that result's whole text.
      zeppelinEditor.note.findCell(paragraphId)?.appendOutput(index, data)
    }

    override fun updateParagraphOutput(paragraphId: String, index: Int, data: String) {
      zeppelinEditor.note.findCell(paragraphId)?.replaceOutput(index, data)
    }
  }

  init {
    connection.addListener(listener)
  }

  override fun dispose() {
    connection.removeListener(listener)
  }
}

/*
 * Runs one cell on the server: it clears the temporary notebook through api, adds the cell at
 * index 0, waits for it and only then runs it.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

import com.intellij.bigdatatools.zeppelin.models.notebook.ParagraphStatus
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import kotlin.coroutines.cancellation.CancellationException

/**
 * A cell that is already launched, or has no body, is skipped.
 */
suspend fun NonSynchronizedRemoteNoteComponent.executeCell(cell: ZeppelinCell) {
  if (cell.isLaunched) return
  if (cell.isWithoutBody) return

  noteModifier.runTransaction { cell.status = ParagraphStatus.READY }

  api.clearTempNotebook()
  try {
    addAndWaitCellFromServer(cell, 0)
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (t: Throwable) {
    RemoteNoteComponent.logger.warn("Exception on create cell, cell will be removed", t)
    return
  }

  api.runCell(cell)
}

package com.intellij.bigdatatools.notebooks.core.api.executor

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus

/**
 * Runs the cells of a note opened in a notebook editor on a connection other than the note's own server
 * (a cluster of a driver that is [NoteExecutable]).
 */
interface NoteExecutor : Disposable {
  val id: String

  fun getConnectionStatus(): DriverConnectionStatus

  fun getPresentableName(): String

  /** The listeners told of the progress and output of the cells this executor runs. */
  fun getNoteExecutionListeners(): List<NoteExecutionListener>

  fun connect()

  fun disconnect()

  fun runCell(cell: NotebookCell)

  fun stopCell(cell: NotebookCell)

  fun restartInterpreter(cell: NotebookCell)

  fun getNoteExecutorToolbarActions(): List<AnAction>

  fun addListener(listener: NoteExecutorListener)

  fun removeListener(listener: NoteExecutorListener)

  override fun dispose() {}
}

/** A driver whose connection runs note cells. */
interface NoteExecutable {
  val externalId: String

  fun createExecutor(noteEditor: NotebookEditor): NoteExecutor
}

/** Told when an executor's connection changes. */
interface NoteExecutorListener {
  fun onConnectionChanged() {}
}

/** Told of a running cell's progress and output. */
interface NoteExecutionListener {
  fun onProgress(cell: NotebookCell, percentage: Int) {}

  fun onOutput(cell: NotebookCell, data: String) {}
}

package com.intellij.bigdatatools.notebooks.core.impl.controllers

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookChangeListener
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookEvent
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.ZeppelinMarkerResolver
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.ui.EditorNotifications

/**
 * The interpreters the paragraphs of an editor's note run on, by the sub-interpreter name of each marker ("pyspark" for
 * "%spark.pyspark", "python" for "%python"; a paragraph without a marker counts with the interpreter its connection
 * runs it on, when [ZeppelinMarkerResolver] knows it). Kept up to date with the note; a change updates the editor's
 * notifications.
 */
class NoteUsedInterpreterCollector private constructor(private val notebookEditor: NotebookEditor) : NotebookChangeListener, Disposable {
  @Volatile
  var usedSubInterpreters: Set<String> = collect()
    private set

  override fun onEvent(notebookEvent: NotebookEvent) {
    val used = collect()
    if (used == usedSubInterpreters) return
    usedSubInterpreters = used
    EditorNotifications.getInstance(notebookEditor.project).updateNotifications(notebookEditor.file)
  }

  private fun collect(): Set<String> {
    val file = notebookEditor.file
    return notebookEditor.note.cells.mapNotNull { cell ->
      val interpreter = cell.marker.removePrefix("%").trim()
      if (interpreter.isEmpty()) ZeppelinFileUtil.getConfigId(file)?.let { ZeppelinMarkerResolver.resolve("", it, ZeppelinFileUtil.getNotebookId(file)) }
      else interpreter.substringAfter('.')
    }.toSet()
  }

  override fun dispose() {
    notebookEditor.note.removeNotebookChangeListener(this)
  }

  companion object {
    private val KEY = Key.create<NoteUsedInterpreterCollector>("NOTE_USED_INTERPRETER_COLLECTOR")

    /** The editor's collector, made on first call; null for an editor already closed. */
    fun getInstance(editor: NotebookEditor): NoteUsedInterpreterCollector? {
      if (!editor.isValid) return null
      editor.getUserData(KEY)?.let { return it }
      return NoteUsedInterpreterCollector(editor).also {
        editor.putUserData(KEY, it)
        editor.note.addNotebookChangeListener(it)
        Disposer.register(editor, it)
      }
    }
  }
}

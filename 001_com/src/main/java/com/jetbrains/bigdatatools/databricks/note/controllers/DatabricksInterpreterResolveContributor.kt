/*
 * Keeps the Zeppelin marker resolver's table of interpreter names to language ids in step with one
 * Databricks note's default language. On construction it subscribes to the note's change events
 * and fills the table once. Each later change to the "dbNoteLanguage" field rebuilds the table.
 * The editor's highlighting is refreshed only when the resolver reports that the table changed.
 * Disposing unsubscribes and clears the interpreters stored under the config id.
 */
package com.jetbrains.bigdatatools.databricks.note.controllers

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NoteChangeEvent
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookChangeListener
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookEvent
import com.intellij.bigdatatools.notebooks.core.impl.editor.NotebookEditorUtils
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.ZeppelinMarkerResolver
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.database.sparksql.SparkSqlElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.markdown.MarkdownElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python.ZeppelinPythonElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.raw.RawElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.scala.SparkElementTypes
import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.databricks.model.DbNoteLanguage
import com.jetbrains.bigdatatools.databricks.note.executor.DbNoteMapper

class DatabricksInterpreterResolveContributor(private val configId: String, private val noteEditor: NotebookEditor) : Disposable {
  val note = noteEditor.note as BasicNotebookImpl

  private val noteListener = object : NotebookChangeListener {
    override fun onEvent(notebookEvent: NotebookEvent) {
      // Only note-level events that touch the default-language field trigger a rebuild; any other
      // event is ignored.
      if (notebookEvent is NoteChangeEvent && "dbNoteLanguage" in notebookEvent.changedFields) {
        updateMarkers()
      }
    }
  }

  init {
    note.addNotebookChangeListener(noteListener)
    updateMarkers()
  }

  override fun dispose() {
    note.removeNotebookChangeListener(noteListener)
    ZeppelinMarkerResolver.clearInterpreters(configId, null)
  }

  /**
   * Runs under this instance's monitor, so a rebuild fired by the listener cannot interleave with
   * another rebuild.
   */
  private fun updateMarkers() = synchronized(this) {
    // A note with no stored default language is treated as Scala: null becomes SCALA, which maps
    // to SparkElementTypes.id.
    val defaultLanguage = with(DbNoteMapper) { note.dbDefaultLanguage } ?: DbNoteLanguage.SCALA
    // The empty interpreter name resolves to the note's default language
    val interpreterToLanguage = mapOf(
      "" to dbLanguageToResolveLanguageId(defaultLanguage),
      "scala" to SparkElementTypes.id,
      "python" to ZeppelinPythonElementTypes.id,
      "sql" to SparkSqlElementTypes.id,
      "md" to MarkdownElementTypes.id
    )

    // The resolver reports whether the stored mapping changed, so rebuilding an identical table
    // leaves highlighting untouched.
    val isChanged = ZeppelinMarkerResolver.addExistedInterpreters(interpreterToLanguage, configId, null)
    if (isChanged) {
      NotebookEditorUtils.refreshHighlight(noteEditor)
    }
  }

  /**
   * Any language other than Scala, Python or SQL resolves to the raw element type id.
   */
  private fun dbLanguageToResolveLanguageId(dbLanguage: DbNoteLanguage): String {
    return when (dbLanguage) {
      DbNoteLanguage.SCALA -> SparkElementTypes.id
      DbNoteLanguage.PYTHON -> ZeppelinPythonElementTypes.id
      DbNoteLanguage.SQL -> SparkSqlElementTypes.id
      else -> RawElementTypes.id
    }
  }
}

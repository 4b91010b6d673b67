/*
 * Turns a downloaded notebook source file into a notebook model and opens it in the notebook
 * editor in place of the text editor. createEditor splits the text into cells on the command
 * separator lines and picks the default language from the separator's comment marker. Only when
 * the file knows its connection id does it register the interpreter resolver. Only when that
 * connection also has a driver does it attach an executor, whose runs first copy the editor's text
 * into the cells, and add the executor's toolbar.
 */
package com.jetbrains.bigdatatools.databricks.rfs.localcache

import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutorUtils
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.editor.listener.ZeppelinEditorActionListener
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.inote.file.INoteFileType
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCellBuilder
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.table.editor.LoadingLightVirtualFile
import com.jetbrains.bigdatatools.common.table.editor.NotebookProviderMarker
import com.jetbrains.bigdatatools.databricks.model.DbNoteLanguage
import com.jetbrains.bigdatatools.databricks.note.controllers.DatabricksInterpreterResolveContributor
import com.jetbrains.bigdatatools.databricks.note.executor.DbNoteMapper
import com.jetbrains.bigdatatools.databricks.note.executor.DbUtils
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * Opens the downloaded source of a Databricks workspace notebook ([NoteContentTypeViewer]) in the notebook editor, a
 * cell for each command, and runs its cells through the note executor of the connection it was downloaded from.
 */
class DatabricksNoteEditorProvider : FileEditorProvider, NotebookProviderMarker, DumbAware {
  /**
   * Placeholder files of the LoadingLightVirtualFile type are left to other providers; any other
   * file with the notebook file type's default extension is taken.
   */
  override fun accept(project: Project, file: VirtualFile): Boolean =
    file !is LoadingLightVirtualFile && file.extension == INoteFileType.defaultExtension

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    // Line endings are normalized before the header is removed, because HEADER ends in a bare \n;
    // without MULTILINE its ^ matches only at the very start of the text, so a header line
    // anywhere else stays.
    val source = String(file.contentsToByteArray(), Charsets.UTF_8).replace("\r\n", "\n").replace(HEADER, "")
    val note = ZeppelinNotebook(file.path, file.nameWithoutExtension)
    // Example: "a\n\n# COMMAND ----------\n\nb" splits into "a" and "b", since SEPARATOR also
    // takes the blank lines around the command line; each piece becomes a cell at its index, the
    // index also passed as text. A text with no separator becomes one cell, and an empty text one
    // empty cell.
    source.split(SEPARATOR).forEachIndexed { index, text ->
      note.addCell(index, ZeppelinCellBuilder.createFromText(note, text.trim('\n'), index.toString()))
    }
    // The comment of the command lines tells the notebook's language.
    when (SEPARATOR.find(source)?.groupValues?.get(1)) {
      "//" -> DbNoteLanguage.SCALA
      "--" -> DbNoteLanguage.SQL
      "#" -> DbNoteLanguage.PYTHON
      else -> null
    }?.let { with(DbNoteMapper) { note.dbDefaultLanguage = it } }

    val noteFile = NotebookVirtualFile(file.name, note, file, INoteFileType)
    val editor = ZeppelinEditor(project, noteFile, null)
    // Without a driver id the editor is returned as is: its cells can be edited, but no executor,
    // listener or toolbar is attached.
    val configId = RfsFileUtil.getDriverId(file) ?: return editor
    ZeppelinFileUtil.setConfigId(noteFile, configId)
    // Registered under the editor so it is disposed together with it.
    Disposer.register(editor, DatabricksInterpreterResolveContributor(configId, editor))
    // A connection with no driver in the project stops here, after the id has been stored and the
    // contributor registered.
    val executable = NoteExecutorUtils.getDriver(project, configId) ?: return editor
    val executor = executable.createExecutor(editor).also { Disposer.register(editor, it) }
    // Every action runs on a pooled thread, with errors reported through DbUtils; the document is
    // copied into the cells first, so edits not yet synced are what gets run.
    fun run(body: () -> Unit) = DbUtils.onPooledThreadWithErrorMessageHandle(project) {
      editor.syncDocumentToCells()
      body()
    }
    editor.addActionListener(object : ZeppelinEditorActionListener {
      override fun runCell(cell: ZeppelinCell) = run { executor.runCell(cell) }
      // Runs every cell in the note's order, one after another on the same pooled thread.
      override fun runAll() = run { note.cells.forEach(executor::runCell) }
      override fun stopCell(cell: ZeppelinCell) = run { executor.stopCell(cell) }
    })
    // The toolbar holds the executor's own actions; the editor's component is their target, and
    // the toolbar is placed at the bottom of the editor's panel.
    val toolbar = ActionManager.getInstance().createActionToolbar("DatabricksNote", DefaultActionGroup(executor.getNoteExecutorToolbarActions()), true)
    toolbar.setTargetComponent(editor.component)
    (editor.component as JPanel).add(toolbar.component, BorderLayout.SOUTH)
    return editor
  }

  override fun getEditorTypeId(): String = "DatabricksNoteEditor"

  /**
   * The notebook editor replaces the default text editor for these files.
   */
  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR

  companion object {
    private val HEADER = Regex("^(#|//|--) Databricks notebook source\n")
    /**
     * MULTILINE lets ^ and $ mark the command line's own bounds, and the leading and trailing \n*
     * swallow blank lines so cells don't start or end with them; the line must end in exactly ten
     * dashes.
     */
    private val SEPARATOR = Regex("\n*^(#|//|--) COMMAND -{10}$\n*", RegexOption.MULTILINE)
  }
}

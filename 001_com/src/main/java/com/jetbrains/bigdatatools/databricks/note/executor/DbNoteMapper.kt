/*
 * Connects Databricks command execution to the notebook model. It keeps the execution context id,
 * the default language and each cell's command id as JSON metadata entries. It maps
 * DbExecutionStatus to a paragraph status and an output code. It turns a command result (error,
 * table, images or other) into cell result messages. Cell status and output are written inside
 * note.performModification, and changing the default language also notifies listeners with
 * DbNoteSchema.NOTE_LANGUAGE.
 */
package com.jetbrains.bigdatatools.databricks.note.executor

import com.google.gson.JsonPrimitive
import com.intellij.bigdatatools.notebooks.core.api.nbformat.BasicNotebook
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookOutput
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.CellResultMessage
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.CellResultType
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.OutputCode
import com.intellij.bigdatatools.zeppelin.models.notebook.ParagraphStatus
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.jetbrains.bigdatatools.common.util.suffixIfNot
import com.jetbrains.bigdatatools.common.util.toPresentableText
import com.jetbrains.bigdatatools.databricks.client.DatabricksClient
import com.jetbrains.bigdatatools.databricks.model.CommandResult
import com.jetbrains.bigdatatools.databricks.model.CommandResultType
import com.jetbrains.bigdatatools.databricks.model.DbExecutionStatus
import com.jetbrains.bigdatatools.databricks.model.DbNoteLanguage
import com.jetbrains.bigdatatools.databricks.model.ExecutionCommandInfo
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

object DbNoteMapper {
  private const val COMMAND_ID_KEY = "dbExecutionId"
  private const val EXECUTION_CONTEXT_ID_KEY = "dbExecutionContextId"
  private const val DB_LANGUAGE_ID_KEY = "dbDefaultNoteLanguage"

  /**
   * Setting null removes the metadata entry instead of storing a JSON null, so the getter returns
   * null again.
   */
  var BasicNotebook.executionContextId: String?
    get() = getMetadata(EXECUTION_CONTEXT_ID_KEY)?.asString
    set(value) {
      if (value != null)
        setMetadata(EXECUTION_CONTEXT_ID_KEY, JsonPrimitive(value))
      else
        removeMetadata(EXECUTION_CONTEXT_ID_KEY)
    }

  /**
   * Stored as the enum constant's name; valueOf throws IllegalArgumentException if the stored
   * string matches no DbNoteLanguage constant.
   */
  var BasicNotebookImpl.dbDefaultLanguage: DbNoteLanguage?
    get() = getMetadata(DB_LANGUAGE_ID_KEY)?.asString?.let { DbNoteLanguage.valueOf(it) }
    set(value) {
      // Returning early on an unchanged value skips both the metadata write and the change
      // notification.
      if (value == dbDefaultLanguage)
        return

      if (value != null)
        setMetadata(DB_LANGUAGE_ID_KEY, JsonPrimitive(value.name))
      else
        removeMetadata(DB_LANGUAGE_ID_KEY)

      notifyChangedNote(setOf(DbNoteSchema.NOTE_LANGUAGE))
    }


  /**
   * Per-cell command id, removed from metadata when set to null, like the context id.
   */
  var NotebookCell.commandId: String?
    get() = getMetadata(COMMAND_ID_KEY)?.asString
    set(value) {
      if (value != null)
        setMetadata(COMMAND_ID_KEY, JsonPrimitive(value))
      else
        removeMetadata(COMMAND_ID_KEY)
    }

  fun ZeppelinCell.setDbStatus(status: DbExecutionStatus) {
    // Used as an expression, this when must cover every DbExecutionStatus, so a new status fails
    // to compile until it is mapped here; Cancelling still counts as RUNNING.
    val paragraphStatus = when (status) {
      DbExecutionStatus.Queued -> ParagraphStatus.PENDING
      DbExecutionStatus.Running -> ParagraphStatus.RUNNING
      DbExecutionStatus.Cancelling -> ParagraphStatus.RUNNING
      DbExecutionStatus.Finished -> ParagraphStatus.FINISHED
      DbExecutionStatus.Cancelled -> ParagraphStatus.ABORT
      DbExecutionStatus.Error -> ParagraphStatus.ERROR
    }
    note.performModification {
      this.status = paragraphStatus
    }
  }

  fun ZeppelinCell.setDbResults(executionCommandInfo: ExecutionCommandInfo, client: DatabricksClient) {
    val commandResult = executionCommandInfo.results
    // Three cases: no results and no output is a no-op, no results with existing output clears it,
    // and otherwise the output is rebuilt below.
    if (commandResult == null && output.isEmpty())
      return // No changes needed
    else if (commandResult == null) {
      note.performModification {
        setOutput(null)
      }
      return
    }

    // Queued, running and cancelling commands give INCOMPLETE output, Finished gives SUCCESS, and
    // Cancelled or Error give ERROR.
    val outputCode = when (executionCommandInfo.status) {
      DbExecutionStatus.Queued -> OutputCode.INCOMPLETE
      DbExecutionStatus.Running -> OutputCode.INCOMPLETE
      DbExecutionStatus.Cancelling -> OutputCode.INCOMPLETE
      DbExecutionStatus.Finished -> OutputCode.SUCCESS
      DbExecutionStatus.Cancelled -> OutputCode.ERROR
      DbExecutionStatus.Error -> OutputCode.ERROR
    }

    // A missing file list for images yields an empty list, and any other result type falls back to
    // one text message made from data.toString().
    val mappedResult = when (commandResult.resultType) {
      CommandResultType.error -> parseError(commandResult)
      CommandResultType.table -> parseTable(commandResult)
      CommandResultType.images -> parseImages(executionCommandInfo.results, client).orEmpty()
      else -> listOf(CellResultMessage(CellResultType.TEXT, commandResult.data.toString()))
    }

    val transformedOutput = NotebookOutput(outputCode, mappedResult)
    note.performModification {
      setOutput(transformedOutput)
    }
  }

  /**
   * Summary comes first as HTML, then cause as text; absent parts are dropped, so both null gives
   * an empty list.
   */
  private fun parseError(commandResult: CommandResult): List<CellResultMessage> {
    return listOf(
      commandResult.summary?.let { CellResultMessage(CellResultType.HTML, it) },
      commandResult.cause?.let { CellResultMessage(CellResultType.TEXT, it) }
    ).filterNotNull()
  }

  /**
   * Rows become tab-separated lines; e.g. schema a,b with rows [[1,2],[3,4]] gives
   * "a\tb\n1\t2\n3\t4", and without a schema only the rows appear.
   */
  private fun parseTable(commandResult: CommandResult): List<CellResultMessage> {
    val data = commandResult.data as List<List<*>>
    // No schema and no rows is reported as a plain "OK" text result.
    if (commandResult.schema == null && data.isEmpty()) {
      return listOf(CellResultMessage(CellResultType.TEXT, "OK"))
    }
    // suffixIfNot puts exactly one newline between the header and the first row.
    val header = commandResult.schema?.joinToString("\t") { it.name }?.suffixIfNot("\n") ?: ""
    val csvData = header + data.joinToString("\n") { it.joinToString("\t") }
    val tableResult = CellResultMessage(CellResultType.TABLE, csvData, commandResult.schema)
    // For truncated data, a second text message gives the number of rows actually shown.
    return if (commandResult.truncated == true) {
      listOf(
        tableResult,
        CellResultMessage(CellResultType.TEXT, "Truncated results, showing first ${data.size} rows.")
      )
    }
    else listOf(tableResult)
  }

  private fun parseImages(results: CommandResult,
                          client: DatabricksClient): List<CellResultMessage>? {
    // Returns null when there is no file list; each path gets "/FileStore" prepended, e.g.
    // "/plots/a.png" becomes "/FileStore/plots/a.png".
    val files = results.fileNames ?: return null
    return files.map { dbfsPath ->
      try {
        val image = client.dbfsReadFullFileAsBase64("/FileStore$dbfsPath")
        if (image != null) {
          CellResultMessage(CellResultType.IMG, image)
        }
        else {
          CellResultMessage(CellResultType.TEXT, DbMessagesBundle.message("dbfs.file.is.not.found", dbfsPath))
        }
      }
      catch (t: Throwable) {
        CellResultMessage(CellResultType.TEXT, t.toPresentableText())
      }
    }
  }
}

/*
 * Converts an exported Databricks notebook archive into a Zeppelin notebook. readNoteText unpacks
 * the archive bytes through temporary files and returns the text of its single entry.
 * transformToZeppelin parses that JSON into a DbcNote, checks the note and command versions,
 * converts each command into a cell, and then adds the cells in order inside one
 * performModification. Each cell's state becomes an output code, and its results become HTML,
 * table or text messages, with nested listResults handled recursively.
 */
package com.jetbrains.bigdatatools.databricks.converter

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookOutput
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.CellResultMessage
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.CellResultType
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.OutputCode
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCellBuilder
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebookBuilder
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.io.ZipUtil
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.util.suffixIfNot
import com.jetbrains.bigdatatools.databricks.converter.model.DbcCell
import com.jetbrains.bigdatatools.databricks.converter.model.DbcCellResult
import com.jetbrains.bigdatatools.databricks.converter.model.DbcNote

object DbcToZeppelinConverter {

  fun readNoteText(bytes: ByteArray): String {
    // The bytes go to a temporary file because ZipUtil.extract works on paths. The finally block
    // deletes both the file and the directory even when extraction or reading throws.
    val tempFile = FileUtilRt.createTempFile("extract-dbc-original", ".jar")
    val tempDir = FileUtilRt.createTempDirectory("extract-dbc-extracted", null)
    try {
      tempFile.writeBytes(bytes)
      ZipUtil.extract(tempFile.toPath(), tempDir.toPath(), null)

      val extractedFiles = tempDir.listFiles() ?: emptyArray()
      // assert only checks when JVM assertions are enabled. Without them, an empty archive makes
      // first() throw NoSuchElementException, and an archive with several entries silently reads
      // whichever file listFiles returns first.
      assert(extractedFiles.size == 1) { "More than 1 extracted files" }

      return extractedFiles.first().readText()
    }
    finally {
      FileUtil.delete(tempFile)
      FileUtil.delete(tempDir)
    }
  }

  fun transformToZeppelin(dbcNoteString: String): ZeppelinNotebook {
    val dbcNote = BdtJson.fromJsonToClass(dbcNoteString, DbcNote::class.java)

    assert(dbcNote.version == "NotebookV1") {
      "Note version ${dbcNote.version} is unsupported. Please write us to support it"
    }

    dbcNote.commands.forEach {
      assert(it.version == "CommandV1") {
        "Cell version ${it.version} is unsupported. Please write us to support it"
      }
    }

    val notebook = ZeppelinNotebookBuilder.createNotebook(dbcNote.name, dbcNote.origId.toString(), listOf())

    val cells = dbcNote.commands.map {
      assert(it.version == "CommandV1") {
        "Cell version ${it.version} is unsupported. Please write us to support it"
      }
      convertToZeppelinCell(it, notebook)
    }

    notebook.performModification {
      cells.forEachIndexed { index, value -> notebook.addCell(index, value) }
    }

    return notebook
  }

  private fun convertToZeppelinCell(cell: DbcCell, zeppelinNotebook: ZeppelinNotebook): ZeppelinCell {
    val zepCell = ZeppelinCellBuilder.createFromText(zeppelinNotebook, cell.command, cell.origId)

    zepCell.note.performModification {
      zepCell.title = cell.commandTitle
      val notebookOutput = transformDbResults(cell)
      zepCell.setOutput(notebookOutput)
    }

    return zepCell
  }

  private fun transformDbResults(cell: DbcCell): NotebookOutput {
    val commandResult = cell.results
    // State is matched case-insensitively, and any unlisted state counts as success. For example,
    // "Finished" maps to SUCCESS and "skipped" also maps to SUCCESS.
    val code = when (cell.state.lowercase()) {
      "queued", "running", "cancelling" -> OutputCode.INCOMPLETE
      "finished" -> OutputCode.SUCCESS
      "cancelled", "error" -> OutputCode.ERROR
      else -> OutputCode.SUCCESS
    }

    val mappedResult = parseCellResults(cell, commandResult)

    return NotebookOutput(code, mappedResult)
  }

  /**
   * Nested listResults calls pass a null cell, so the cell's errorSummary and error are appended
   * once, after all results. For example, a listResults holding two html entries plus an
   * errorSummary yields three messages.
   */
  private fun parseCellResults(cell: DbcCell?, commandResult: DbcCellResult?): List<CellResultMessage> =
    when (commandResult?.type) {
      null -> emptyList()
      "html" -> listOf(parseHtml(commandResult))
      "image" -> parseImage(commandResult)
      "table" -> parseTable(commandResult)
      "listResults" -> {
        // data must be a list here, or the cast throws. Each element is converted to a
        // DbcCellResult and flattened in order.
        BdtJson.fromValueObjListToClassList(commandResult.data as List<*>, DbcCellResult::class.java)
          .flatMap { parseCellResults(null, it) }
      }
      else -> listOf()
    }
      .let { if (cell != null) it + parseError(cell) else it }

  private fun parseHtml(commandResult: DbcCellResult) = CellResultMessage(CellResultType.HTML, commandResult.data.toString())

  private fun parseError(cell: DbcCell) = listOfNotNull(
    cell.errorSummary?.let { CellResultMessage(CellResultType.HTML, it) },
    cell.error?.let { CellResultMessage(CellResultType.HTML, it) }
  )

  private fun parseTable(commandResult: DbcCellResult): List<CellResultMessage> {
    @Suppress("UNCHECKED_CAST")
    val data = commandResult.data as List<List<Any>>
    // A table with no rows produces a single TEXT "OK" message instead of a table.
    if (data.isEmpty()) return listOf(CellResultMessage(CellResultType.TEXT, "OK"))

    // The header is the schema column names joined by tabs and ending in a newline. For example,
    // schema a,b with rows [1,2] and [3,4] gives "a\tb\n1\t2\n3\t4". Without a schema, no header
    // line is written.
    val header = commandResult.schema?.joinToString("\t") { it.name }?.suffixIfNot("\n") ?: ""
    val csvData = header + data.joinToString("\n") { row -> row.joinToString("\t") }
    val tableResult = CellResultMessage(CellResultType.TABLE, csvData, commandResult.schema)

    return listOf(tableResult)
  }

  private fun parseImage(commandResult: DbcCellResult): List<CellResultMessage> {
    // Newlines are removed and XML entities escaped before the value is placed inside the src
    // attribute.
    val data = StringUtil.escapeXmlEntities(commandResult.data.toString().replace("\n", ""))
    val html = """<div style='width:auto;height:auto'><img src="$data" style='width=auto;height:auto'/></div>"""

    return listOf(CellResultMessage(CellResultType.HTML, html))
  }
}

/*
 * Converts CSV text into a DataFrame. fromCsvString makes sure the text ends with a newline, then
 * runs CsvFileAnalyzer to learn the delimiter, header, quote character and column types. readData
 * then parses the rows with OpenCSV and sends each row, by its field count, to writeLine,
 * writeShorterLine or writeLongerLine. Those append values to per-column arrays. Rows whose field
 * count differs from the column count are recorded by number and reported in one warning after
 * parsing.
 */
package com.intellij.bigdatatools.visualization.dataframe

import com.intellij.bigdatatools.visualization.dataframe.analyzing.CsvField
import com.intellij.bigdatatools.visualization.dataframe.analyzing.CsvFileAnalyzer
import com.intellij.bigdatatools.visualization.dataframe.utils.DataframeMessagesBundle
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrameImpl
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.data.analyzing.CsvAnalysisSuccess
import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReader
import com.opencsv.CSVReaderBuilder
import java.io.StringReader
import java.util.NoSuchElementException

object DataFrameCSVAdapter {

  private const val commentMarker = "<!--TABLE_COMMENT-->"

  private fun isCommentMarker(data: String, start: Int, end: Int): Boolean {
    if (start == end) return true
    if (end - start != commentMarker.length) return false
    for (i in commentMarker.indices) {
      if (data[start + i] != commentMarker[i]) {
        return false
      }
    }
    return true
  }

  private fun readData(content: String,
                       columnsInfo: List<CsvField>,
                       delimiter: Char,
                       hasHeader: Boolean,
                       quoteChar: Char?): List<Column<*>> {
    // Builds one mutable array per analyzed field. Array index i always belongs to columnsInfo[i],
    // and the write helpers rely on that pairing.
    @Suppress("UNCHECKED_CAST")
    val columns = columnsInfo.map { it.type.createDataArray() as MutableList<Any?> }
    val reader = StringReader(content)
    val csvParserBuilder = CSVParserBuilder()
    if (quoteChar != null) {
      csvParserBuilder.withQuoteChar(quoteChar)
    }
    else {
      csvParserBuilder.withIgnoreQuotations(true)
    }
    csvParserBuilder.withSeparator(delimiter)
    // A NUL escape character means backslashes stay ordinary text rather than starting escape
    // sequences.
    csvParserBuilder.withEscapeChar(0.toChar())

    val csvParser = csvParserBuilder.build()
    val linesWithIssues = ArrayList<Int>()
    // Counts parsed records after the skipped header, so reported numbers are data-row numbers
    // rather than physical file lines.
    var lineNo = 0
    CSVReaderBuilder(reader).withCSVParser(csvParser).withSkipLines(if (hasHeader) 1 else 0).build().use { csvReader: CSVReader ->
      try {
        val iter = csvReader.iterator()
        for (strings in iter) {
          lineNo++
          if (strings.isEmpty() || (strings.size == 1 && strings.single().isBlank())) continue
          // Stop at the comment marker row or at a truncated last row
          if (strings[0] == commentMarker || (strings.size < columns.size && !iter.hasNext())) {
            // A short final row is dropped instead of padded, because the analyzer may have
            // stopped inside a partly written last record.
            break
          }
          when {
            // With three columns, a middle row "a,b" is padded with an empty value and flagged. A
            // row "a,b,c,d" is merged into the last column and flagged.
            strings.size < columns.size -> writeShorterLine(strings, columnsInfo, columns, linesWithIssues, lineNo)
            strings.size == columns.size -> writeLine(strings, columnsInfo, columns)
            else -> writeLongerLine(strings, columnsInfo, columns, linesWithIssues, lineNo, delimiter)
          }
        }
      }
      catch (ignored: NoSuchElementException) {
        // broken lines: just ignore the last line with broken EOL
      }
    }

    // Issues are gathered first so that all malformed rows produce a single notification.
    if (linesWithIssues.isNotEmpty()) {
      showIssuesWarning(linesWithIssues)
    }

    // Wraps each filled array in a typed column that takes its name from the analyzed field.
    return columnsInfo.indices.map { index ->
      columnsInfo[index].type.createDataColumn(columnsInfo[index].name, columns[index])
    }
  }

  private fun writeLongerLine(strings: Array<String>,
                              columnsInfo: List<CsvField>,
                              columns: List<MutableList<Any?>>,
                              linesWithIssues: ArrayList<Int>,
                              lineNo: Int,
                              delimiter: Char) {
    linesWithIssues.add(lineNo)
    // Fills every column except the last one field by field. For "a,b,c,d" with three columns, the
    // first two columns get "a" and "b".
    for (index in 0 until (columnsInfo.size - 1)) {
      columnsInfo[index].type.appendToDataArray(columns[index], strings[index])
    }
    // The surplus fields are joined back with the delimiter, so the last column receives "c,d".
    // Any quoting around those fields is not restored.
    val lastStringInLine = strings.slice(columnsInfo.size - 1 until strings.size).joinToString(delimiter.toString())
    columnsInfo.last().type.appendToDataArray(columns.last(), lastStringInLine)
  }

  private fun writeShorterLine(strings: Array<String>,
                               columnsInfo: List<CsvField>,
                               columns: List<MutableList<Any?>>,
                               linesWithIssues: ArrayList<Int>,
                               lineNo: Int) {
    linesWithIssues.add(lineNo)
    writeLine(strings, columnsInfo, columns)
    // Pads the missing trailing fields with empty strings, so every column array keeps the same
    // length as the row count.
    for (index in strings.size until columns.size) {
      columnsInfo[index].type.appendToDataArray(columns[index], "")
    }
  }

  private fun writeLine(strings: Array<String>,
                        columnsInfo: List<CsvField>,
                        columns: List<MutableList<Any?>>) {
    // Expects no more fields than columns. The callers guarantee this by routing longer rows to
    // writeLongerLine.
    for (index in strings.indices) {
      columnsInfo[index].type.appendToDataArray(columns[index], strings[index])
    }
  }

  fun fromCsvString(data: String, withDelimiter: Char? = null, strict: Boolean = true): DataFrame {
    var innerData = data
    // A trailing newline makes sure the last row is terminated.
    if (data.isNotEmpty() && data[data.length - 1] != '\n') {
      innerData = "$data\n"
    }
    val analyzer = CsvFileAnalyzer(rowsCount = -1, knownDelimiter = withDelimiter, strict = strict)
    val res = analyzer.startAnalysis(innerData)
    // If the analysis does not report success, the analyzer's current result is used instead of
    // failing.
    val meta: CsvAnalysisSuccess = res as? CsvAnalysisSuccess ?: analyzer.getCurrentResult()
    return DataFrameImpl(
      readData(
        content = innerData,
        columnsInfo = meta.result,
        delimiter = meta.delimiter,
        hasHeader = meta.hasHeader,
        quoteChar = meta.quoteChar
      ))
  }

  private fun showIssuesWarning(linesWithIssues: List<Int>) {
    // Returns before using the notification bus when there is no application or it is in unit-test
    // mode.
    if (ApplicationManager.getApplication() == null || ApplicationManager.getApplication().isUnitTestMode) return // for tests
    Notifications.Bus.notify(
      Notification("CSV Files",
                   DataframeMessagesBundle.message("dataframe.csv.parser.error"),
                   DataframeMessagesBundle.message(if (linesWithIssues.size > 1)
                                                     "dataframe.csv.parser.error.in.lines"
                                                   else
                                                     "dataframe.csv.parser.error.in.line",
                                                   StringUtil.shortenTextWithEllipsis(linesWithIssues.joinToString(), 200, 0)
                   ),
                   NotificationType.WARNING))
  }
}

/*
 * Checks what CsvFileAnalyzer infers from CSV text: column types, header, delimiter and quote
 * character. It also covers strict mode and, with a row limit, how input arriving in several parts
 * joins across part boundaries.
 */
package com.intellij.bigdatatools.visualization.dataframe

import com.intellij.bigdatatools.visualization.dataframe.analyzing.CsvField
import com.intellij.bigdatatools.visualization.dataframe.analyzing.CsvFileAnalyzer
import com.intellij.bigdatatools.visualization.dataframe.analyzing.NextPartNeeded
import com.intellij.openapi.util.InvalidDataException
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntegerType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringType
import com.jetbrains.bigdatatools.data.analyzing.CsvAnalysisSuccess
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class CsvTypeAnalysisTest {
  /**
   * Falls back to getCurrentResult when startAnalysis returns something other than a success.
   */
  private fun analyze(text: String, strict: Boolean = false): CsvAnalysisSuccess {
    val analyzer = CsvFileAnalyzer(rowsCount = -1, strict = strict)
    return analyzer.startAnalysis(text) as? CsvAnalysisSuccess ?: analyzer.getCurrentResult()
  }

  @Test
  fun `types widen from integer to long to real to string`() {
    // The second row widens each column differently. 3000000000 exceeds Int's maximum of
    // 2147483647, so b becomes Long; 2.5 makes c Real, x makes d String, and a stays Integer.
    val result = analyze("a,b,c,d\n1,1,1,1\n2,3000000000,2.5,x\n")
    assertEquals(listOf("a", "b", "c", "d"), result.result.map { it.name })
    assertEquals(listOf(IntegerType, LongType, RealType, StringType), result.result.map { it.type })
    assertTrue(result.hasHeader)
    assertEquals(',', result.delimiter)
  }

  @Test
  fun `a numeric first row means no header`() {
    // Both rows are numeric, so there is no header and the names are generated as Field #1 and
    // Field #2.
    val result = analyze("1;2\n3;4\n")
    assertFalse(result.hasHeader)
    assertEquals(';', result.delimiter)
    assertEquals(listOf("Field #1", "Field #2"), result.result.map { it.name })
  }

  @Test
  fun `tabs and quotes are detected`() {
    val result = analyze("name\tcomment\n\"x\"\t\"a, b\"\n")
    assertEquals('\t', result.delimiter)
    assertEquals('"', result.quoteChar)
  }

  @Test
  fun `strict mode rejects rows longer than the header`() {
    // The header has two fields but the row has three.
    assertFailsWith<InvalidDataException> { analyze("a,b\n1,2,3\n", strict = true) }
  }

  @Test
  fun `a sample limit asks for the next part`() {
    // A limit of 3 rows, so the first part, which ends inside a row, asks for more. "1," and "2\n"
    // then join into the row 1,2.
    val analyzer = CsvFileAnalyzer(rowsCount = 3)
    val state = analyzer.startAnalysis("a,b\n1,")
    assertIs<NextPartNeeded>(state)
    val done = state.providePart("2\n3,4\n")
    assertIs<CsvAnalysisSuccess>(done)
    assertEquals(listOf(CsvField("a", IntegerType), CsvField("b", IntegerType)), done.result)
  }

  @Test
  fun `a cell split between parts stays one cell`() {
    // "ci" and "ty" arrive in different parts and must become one header cell, city.
    val state = CsvFileAnalyzer(rowsCount = 2).startAnalysis("name,ci")
    assertIs<NextPartNeeded>(state)
    val done = state.providePart("ty\nAnn,Oslo\n")
    assertIs<CsvAnalysisSuccess>(done)
    assertEquals(listOf("name", "city"), done.result.map { it.name })
  }

  @Test
  fun `a quoted field split between parts and a delimiter seen once a row are counted`() {
    // The quoted "x," runs into the next part as y", giving one string cell, x,y; column b holds 1
    // and stays Integer.
    val done = CsvFileAnalyzer(rowsCount = 2).startAnalysis("a,b\n\"x,").let { assertIs<NextPartNeeded>(it).providePart("y\",1\n") }
    assertIs<CsvAnalysisSuccess>(done)
    assertEquals(listOf(StringType, IntegerType), done.result.map { it.type })
    // Tab appears in every row but the comma only in the second, so tab is taken as the delimiter.
    assertEquals('\t', analyze("a\tb\nc\td,e\n").delimiter)
  }
}

/*
 * Result of a CSV analysis: the typed fields found, plus the delimiter, header presence and quote
 * character that were given or detected.
 */
package com.jetbrains.bigdatatools.data.analyzing

import com.intellij.bigdatatools.visualization.dataframe.analyzing.AnalysisSuccess
import com.intellij.bigdatatools.visualization.dataframe.analyzing.CsvField
import com.intellij.bigdatatools.visualization.dataframe.analyzing.CsvSuccessBase

class CsvAnalysisSuccess(override val result: List<CsvField>,
                         val delimiter: Char,
                         val hasHeader: Boolean,
                         val quoteChar: Char?) : CsvSuccessBase(), AnalysisSuccess

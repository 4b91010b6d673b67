package com.jetbrains.bigdatatools.data.analyzing

/**
 * Null quoteChar means no quote character was supplied or seen.
 */
class CsvAnalysisSuccess(override val result: List<CsvField>,
                         val delimiter: Char,
                         val hasHeader: Boolean,
                         val quoteChar: Char?) : CsvSuccessBase(), AnalysisSuccess

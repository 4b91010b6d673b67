/*
 * Reads a fixed number of values from a Parquet column reader and turns each into one string
 * through a value printer. It consumes the reader after every value, whether or not decoding
 * succeeded. A value that fails to decode becomes the text "null".
 */
package org.jetbrains.hdfsplugin.hdfs.client.analyzing.parquet

import org.apache.parquet.column.impl.ColumnReaderImpl
import org.apache.parquet.io.ParquetDecodingException

class SimpleColumnIterator(private val columnReader: ColumnReaderImpl,
                           private val tpePrinter: ValuePrettyPrinter,
                           private val valuesTotal: Long) : Iterator<String> {

    private var valuesRead = 0

    override fun hasNext() = valuesRead < valuesTotal

    override fun next(): String {
        // Counted before reading, so a value that fails to decode still uses up one of
        // valuesTotal.
        valuesRead++

        try {
            columnReader.readValue()
        } catch (e: ParquetDecodingException) {
            // Consumes even on failure, so the next call moves to the following value instead of
            // retrying this one.
            advance()
            return "null"
        }

        val res = tpePrinter.printCurrentValue(columnReader)

        advance()
        // Commas become colons and line breaks become a literal backslash-n, so each value stays
        // on one line with no commas.
        return res.replace(',', ':').replace("\n", "\\n")
    }

    private fun advance() {
        columnReader.consume()
    }
}

/*
 * Decodes a column's binary value as UTF-8 text.
 */
package org.jetbrains.hdfsplugin.hdfs.client.analyzing.parquet

import java.nio.charset.StandardCharsets

import org.apache.parquet.column.impl.ColumnReaderImpl

class Utf8Printer : ValuePrettyPrinter {
    /**
     * Byte sequences that are not valid UTF-8 become replacement characters instead of throwing.
     */
    override fun printCurrentValue(reader: ColumnReaderImpl) = String(reader.binary.bytes, StandardCharsets.UTF_8)
}

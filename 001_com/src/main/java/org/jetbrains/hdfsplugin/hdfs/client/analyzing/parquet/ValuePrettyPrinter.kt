package org.jetbrains.hdfsplugin.hdfs.client.analyzing.parquet

import org.apache.parquet.column.impl.ColumnReaderImpl

/**
 * Any implementation must be stateless
 */
interface ValuePrettyPrinter {
    /**
     * Callers consume the reader afterwards, so this must not advance it.
     */
    fun printCurrentValue(reader: ColumnReaderImpl): String
}

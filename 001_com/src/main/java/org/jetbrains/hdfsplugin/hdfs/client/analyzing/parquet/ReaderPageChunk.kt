/*
 * Pairs a chunk index with a Parquet page reader as a valid chunk.
 */
package org.jetbrains.hdfsplugin.hdfs.client.analyzing.parquet

import org.apache.parquet.column.page.PageReader

/**
 * Holds no logic beyond the data-class equality and copy methods.
 */
internal data class ReaderPageChunk(val index: Int, val reader: PageReader) : ValidChunk

/*
 * Describes a chunk by index, byte offset and length.
 */
package org.jetbrains.hdfsplugin.hdfs.client.analyzing.parquet

internal data class SinglePageChunk(val index: Int, val offset: Int, val length: Int) : ValidChunk

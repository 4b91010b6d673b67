/*
 * Adds no members to Chunk and is implemented by both page chunk classes.
 */
package org.jetbrains.hdfsplugin.hdfs.client.analyzing.parquet

internal interface ValidChunk : Chunk

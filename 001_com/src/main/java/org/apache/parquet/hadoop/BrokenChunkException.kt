/*
 * Exception that carries the single BrokenChunk it was thrown for.
 */
package org.apache.parquet.hadoop

class BrokenChunkException(val chunk: BrokenChunk) : Exception()

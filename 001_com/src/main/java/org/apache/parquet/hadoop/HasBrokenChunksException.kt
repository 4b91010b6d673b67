/*
 * Exception that carries a list of BrokenChunk records found together.
 */
package org.apache.parquet.hadoop

class HasBrokenChunksException(val chunks: List<BrokenChunk>) : Exception()

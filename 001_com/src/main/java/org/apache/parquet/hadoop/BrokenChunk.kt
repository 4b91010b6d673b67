/*
 * Holds a file offset with an optional page header for a chunk.
 */
package org.apache.parquet.hadoop

import org.apache.parquet.format.PageHeader

data class BrokenChunk(
  val offset: Long,
  val pageHeader: PageHeader?
)

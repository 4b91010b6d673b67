package org.jetbrains.hdfsplugin.hdfs.parquet

import kotlin.math.min

import org.apache.parquet.hadoop.BrokenChunk
import org.apache.parquet.hadoop.metadata.ColumnChunkMetaData
import org.apache.parquet.hadoop.metadata.ParquetMetadata

class DownloadPlan(
    private val metadata: ParquetMetadata
) {
    data class Part(
        val index : Int,
        val chunkMeta: ColumnChunkMetaData,
        val offset: Long,
        val size: Long
    )

    private val threshold = 200 * 1000L
    /**
     * Holds the result of the last take(); fix() reads it, so before any take() it returns no
     * advice.
     */
    private var plan: List<Part> = listOf()

    /**
     *  `fraction` - share of the largest column of the first block to download.
     *  The same amount is taken from every column, capped by the column's own size.
     *  Suppose the columns are `c1` -- 20 MB, `c2` -- 60 MB, `c3` -- 20 MB.
     *  When fraction is 0.1, 6 MB will be downloaded from each column `c1`, `c2`, `c3`.
     */
    fun take(fraction: Double): List<Part> {
        // Only the first row group is planned.
        val block = metadata.blocks[0]
        val columns = block.columns
        val maxSize = columns.asSequence().map { it.totalSize }.maxOrNull()

        plan = columns.asSequence().withIndex().map { (i, it) ->
            val offset = if (it.dictionaryPageOffset > 0) it.dictionaryPageOffset else it.firstDataPageOffset
            val proportion = 1.0 * maxSize!! / it.totalSize
            // With columns of 20, 60 and 20 MB and fraction 0.5, c1 and c3 get min(1.5, 1) and are
            // taken whole, 20 MB each, while c2 gets 30 MB.
            val size = (it.totalSize * min(fraction * proportion, 1.0)).toLong()
            Part(i, it, offset, size)
        }.toList()

        return plan
    }

    /**
     *  For every planned part whose chunk was reported broken, suggests a follow-up read
     *  starting right after the already downloaded bytes.
     */
    fun fix(brokenChunks: List<BrokenChunk>): List<Part> {
        val advice = mutableListOf<Part>()

        for (part in plan) {
            // A broken chunk is matched to a part by its start offset only.
            val found = brokenChunks.firstOrNull { part.offset == it.offset }
            if (found != null) {
                val newSize = if (found.pageHeader != null) {
                    if (found.pageHeader.compressed_page_size.toLong() > 0) {
                        found.pageHeader.compressed_page_size.toLong()
                    } else {
                        found.pageHeader.compressed_page_size.toLong()
                    }
                } else {
                    // Below 200,000 bytes the rest of the chunk is fetched: totalSize 150,000 with
                    // 50,000 read gives 100,000. Larger chunks double the read.
                    if (part.chunkMeta.totalSize < threshold) {
                        part.chunkMeta.totalSize - part.size
                    } else {
                        part.size * 2
                    }
                }

                // The follow-up read starts right after the bytes already read.
                val newOffset = part.offset + part.size
                advice.add(Part(part.index, part.chunkMeta, newOffset, newSize))
            }
        }

        return advice
    }
}

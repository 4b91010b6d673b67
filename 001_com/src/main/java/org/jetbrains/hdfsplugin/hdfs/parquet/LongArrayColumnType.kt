/*
 * Produces random long arrays for a column and describes them as an Avro array of longs.
 */
package org.jetbrains.hdfsplugin.hdfs.parquet

import java.util.Random

import org.apache.avro.Schema

class LongArrayColumnType(
    val size: Int,
    private val isVarSize: Boolean = true
) : ColumnType<Array<Long>> {

    override fun generateValue(random: Random): Array<Long> {
        val len = if (isVarSize) {
            // Draws a length from 0 to size minus 1, so size must be positive here.
            random.nextInt(size)
        } else {
            size
        }

        return random.longs(len.toLong()).toArray().toTypedArray()
    }

    override fun avroType(): Schema {
        return Schema.createArray(Schema.create(Schema.Type.LONG))
    }
}

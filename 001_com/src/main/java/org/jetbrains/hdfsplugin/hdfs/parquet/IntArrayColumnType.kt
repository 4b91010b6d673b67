/*
 * Produces random int arrays for a column and describes them as an Avro array of ints.
 */
package org.jetbrains.hdfsplugin.hdfs.parquet

import java.util.Random

import org.apache.avro.Schema

class IntArrayColumnType(
    val size: Int,
    private val isVarSize: Boolean = true
) : ColumnType<Array<Int>> {

    override fun generateValue(random: Random): Array<Int> {
        val len = if (isVarSize) {
            // Draws a length from 0 to size minus 1, so size must be positive here.
            random.nextInt(size)
        } else {
            size
        }

        return random.ints(len.toLong()).toArray().toTypedArray()
    }

    override fun avroType(): Schema {
        return Schema.createArray(Schema.create(Schema.Type.INT))
    }
}

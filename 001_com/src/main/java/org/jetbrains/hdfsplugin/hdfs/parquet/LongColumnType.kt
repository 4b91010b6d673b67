/*
 * Column type that yields any random 64-bit long, stored as a plain Avro long field.
 */
package org.jetbrains.hdfsplugin.hdfs.parquet

import java.util.Random

import org.apache.avro.Schema

object LongColumnType : ColumnType<Long> {
    override fun generateValue(random: Random): Long {
        return random.nextLong()
    }

    override fun avroType(): Schema {
        return Schema.create(Schema.Type.LONG)
    }
}

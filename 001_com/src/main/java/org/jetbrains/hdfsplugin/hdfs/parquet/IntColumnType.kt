/*
 * Column type that yields any random 32-bit int, stored as a plain Avro int field.
 */
package org.jetbrains.hdfsplugin.hdfs.parquet

import java.util.Random

import org.apache.avro.Schema

object IntColumnType : ColumnType<Int> {
    override fun generateValue(random: Random): Int {
        return random.nextInt()
    }

    override fun avroType(): Schema {
        return Schema.create(Schema.Type.INT)
    }
}

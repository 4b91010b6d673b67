/*
 * Holds a table's column names and types in matching order, and produces from them random rows and
 * an Avro record schema.
 */
package org.jetbrains.hdfsplugin.hdfs.parquet

import java.util.Random

import kotlin.Pair

import org.apache.avro.Schema
import org.apache.avro.SchemaBuilder

class DataFrameSchema(
    private val schemaName: String,
    cols: List<Pair<String, ColumnType<*>>>
) {
    val names = cols.map { it.first }
    val types = cols.map { it.second }

    fun generateRow(random: Random): List<Any?> {
        return types.map { it.generateValue(random) }
    }

    fun avroSchema(): Schema {
        val fieldAsm = SchemaBuilder.record(schemaName).fields()
        // Folds each name-type pair into the field builder, and noDefault leaves every field
        // without a default value.
        return names.zip(types).fold(fieldAsm) { rec, (name, type) ->
            rec.name(name).type(type.avroType()).noDefault()
        }.endRecord()
    }
}

/*
 * Describes a string column: an Avro STRING schema and random values made from 62 letters and
 * digits.
 */
package org.jetbrains.hdfsplugin.hdfs.parquet

import org.apache.avro.Schema
import java.util.Random

object StringColumnType : ColumnType<String> {
  private val generateFrom: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
  private const val maxLength: Int = 1024

  override fun avroType(): Schema {
    return Schema.create(Schema.Type.STRING)
  }

  override fun generateValue(random: Random): String {
    // Length runs from 0 to 1023; a zero makes the range 1..0 empty, which gives an empty string.
    val length = random.nextInt(maxLength)
    return (1..length)
      .map { random.nextInt(generateFrom.size) }
      .map(generateFrom::get)
      .joinToString("")
  }
}

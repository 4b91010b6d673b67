/*
 * Maps a column index to a cell of the output table: 0 to 4 give the message's key, value,
 * timestamp, partition and duration.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.jetbrains.bigdatatools.kafka.producer.models.ProducerResultMessage

internal object ProducerOutputCellValue : (ProducerResultMessage, Int) -> Any? {
  override fun invoke(row: ProducerResultMessage, column: Int): Any? =
    when (column) {
      0 -> row.key
      1 -> row.value
      2 -> row.timestamp
      3 -> row.partition
      4 -> row.duration
      else -> ""
    }
}

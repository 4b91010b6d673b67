/*
 * A row layout that adds nothing, leaving the given row empty.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.Row

internal object EmptyRowLayout : (Row) -> Unit {
  override fun invoke(row: Row) = Unit
}

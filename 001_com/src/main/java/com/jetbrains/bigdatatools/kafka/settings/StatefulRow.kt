package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row

/**
 * A row builder that keeps its cells on the settings it was made for; usable wherever a (Row) -> Unit is expected.
 */
interface StatefulRow : (Row) -> Unit {
  fun Row.render()

  override fun invoke(row: Row) = row.render()
}

/*
 * Row builder that passes the row to a new KeystoreLocationField and drops the created object.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row

class KeystoreLocationRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    KeystoreLocationField(settings, row)
  }
}

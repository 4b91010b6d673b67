/*
 * Builds the properties area in three steps: a properties-source selector row, a row for the
 * properties file, and a block holding the properties editor component. The file row and the
 * editor block are saved on settings as two separate groups.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.ui.block
import com.jetbrains.bigdatatools.common.ui.row

class PropertiesRows(private val settings: KafkaBrokerSettings) : (Panel) -> Unit {
  override fun invoke(rowsRange: Panel) {
    rowsRange.row(null, PropertiesSourceRow(settings))
    settings.filePropertiesGroup = rowsRange.row(settings.propertiesFile)
    settings.directPropertiesGroup = rowsRange.block(settings.propertiesEditor.component)
  }
}

/*
 * Adds the customizer's container panel and then its bucket filter panel to the given panel as
 * wide rows, in that order.
 */
package org.com.jetbrains.bigdatatools.azure.settings

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.ui.wideRow

internal class WidePanelsBuilder(private val customizer: AzureSettingsCustomizer) : (Panel) -> Unit {
  override fun invoke(indent: Panel) {
    indent.wideRow(customizer.containerPanel)
    indent.wideRow(customizer.bucketFilterPanel)
  }
}

/*
 * Lays out the credential fields inside an indented panel, one row each, in a fixed order. It ends
 * with the row from CacheAuthRowBuilder, so the auth-cache checkbox comes last.
 */
package org.com.jetbrains.bigdatatools.azure.settings

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.ui.row

internal class IndentedFieldsBuilder(private val customizer: AzureSettingsCustomizer) : (Panel) -> Unit {
  override fun invoke(indent: Panel) {
    indent.row(customizer.endpoint)
    indent.row(customizer.username)
    indent.row(customizer.key)
    indent.row(customizer.connectionString)
    indent.row(customizer.sasToken)
    indent.row(customizer.basicPass)
    indent.row(customizer.storageChooser)
    indent.row { CacheAuthRowBuilder(customizer).invoke(this) }
  }
}

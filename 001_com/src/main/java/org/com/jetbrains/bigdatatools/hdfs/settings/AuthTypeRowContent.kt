/*
 * Puts the customizer's authentication type chooser component into the given row as a single cell.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Row

internal class AuthTypeRowContent(private val customizer: HdfsJavaSettingsCustomizer) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(customizer.authTypeChooser.component)
  }
}

/*
 * Adds one row holding the customizer's address field to the given panel or rows range.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.ui.row

internal class AddressRowsContent(private val customizer: HdfsJavaSettingsCustomizer) : (Panel) -> Unit {
  override fun invoke(rowsRange: Panel) {
    rowsRange.row(customizer.address)
  }
}

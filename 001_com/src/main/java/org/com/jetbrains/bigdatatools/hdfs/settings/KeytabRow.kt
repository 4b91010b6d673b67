/*
 * Lays out the keytab label and field in one row, with the label in the shared width group and the
 * field stretched to fill.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class KeytabRow(private val customizer: HdfsJavaSettingsCustomizer,
                         private val principalKeytabPasswordGroup: String) : (Row) -> Unit {
  override fun invoke(r: Row) {
    r.cell(customizer.keytabField.labelComponent).widthGroup(principalKeytabPasswordGroup)
    r.cell(customizer.keytabField.component).align(AlignX.FILL)

  }

}

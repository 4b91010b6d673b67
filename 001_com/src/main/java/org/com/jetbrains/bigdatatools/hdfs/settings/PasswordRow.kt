/*
 * Lays out the Kerberos password label and field in one row; the label shares the width group with
 * the principal and keytab labels so they align.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class PasswordRow(private val customizer: HdfsJavaSettingsCustomizer,
                           private val principalKeytabPasswordGroup: String) : (Row) -> Unit {
  override fun invoke(r: Row) {
    r.cell(customizer.kerberosPasswordField.labelComponent).widthGroup(principalKeytabPasswordGroup)
    r.cell(customizer.kerberosPasswordField.component).align(AlignX.FILL)

  }

}

/*
 * Lays out the Kerberos principal label and field in one row; the label joins the given width
 * group so it lines up with the keytab and password labels.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class KerberosPrincipalRow(private val customizer: HdfsJavaSettingsCustomizer,
                                    private val principalKeytabPasswordGroup: String) : (Row) -> Unit {
  override fun invoke(r: Row) {
    r.cell(customizer.kerberosPrincipalField.labelComponent).widthGroup(principalKeytabPasswordGroup)
    r.cell(customizer.kerberosPrincipalField.component).align(AlignX.FILL)

  }

}

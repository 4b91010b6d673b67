/*
 * Adds the Kerberos type selector and the indented Kerberos inputs, and recomputes their
 * visibility on each selection change.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.ui.shortRow

internal class KerberosTypePanel(private val customizer: HdfsJavaSettingsCustomizer) : (Panel) -> Unit {
  override fun invoke(p: Panel) {
    customizer.kerberosTypeField.component.addItemListener {
      customizer.changeVisibilityInKerberosSettings()
    }
    p.shortRow(customizer.kerberosTypeField)
    p.indent(IndentPanel(customizer))
    // Initial sync, because the item listener fires only on later changes.
    customizer.changeVisibilityInKerberosSettings()
  }

}

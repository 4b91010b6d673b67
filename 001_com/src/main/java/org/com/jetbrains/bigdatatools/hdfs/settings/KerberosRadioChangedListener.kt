/*
 * Sets the customizer's Kerberos flag to the opposite of the received button's selection, then,
 * with the flag already set, refreshes Kerberos field visibility.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.components.JBRadioButton

internal class KerberosRadioChangedListener(private val customizer: HdfsJavaSettingsCustomizer) : (JBRadioButton) -> Unit {
  override fun invoke(it: JBRadioButton) {
    customizer.kerberosEnabled = it.isSelected.not()
    customizer.updateVisibilityOfKerberos()
  }
}

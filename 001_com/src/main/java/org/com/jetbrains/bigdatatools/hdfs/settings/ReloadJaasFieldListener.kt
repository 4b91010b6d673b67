/*
 * Called with the JAAS file field when it changes; it ignores that field and just refreshes the
 * JAAS entry field.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.openapi.ui.TextFieldWithBrowseButton

internal class ReloadJaasFieldListener(private val customizer: HdfsJavaSettingsCustomizer) : (TextFieldWithBrowseButton) -> Unit {
  override fun invoke(p1: TextFieldWithBrowseButton) {
    customizer.updateJaasEntryField()
  }

}

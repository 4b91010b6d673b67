/*
 * Adds a single link row whose text comes from the message bundle and which opens the Kerberos
 * settings dialog when clicked.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.util.MessagesBundle

internal class OpenKerberosSettingsRow(private val customizer: HdfsJavaSettingsCustomizer) : (Row) -> Unit {
  override fun invoke(r: Row) {
    r.link(MessagesBundle.message("kerberos.settings.open.button"), OpenKerberosSettingsAction(customizer))
  }

}

/*
 * Adds the config source row to a panel, labelled by a localized message, with AuthTypeRowContent
 * filling its cell.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Panel

import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

internal class DefaultPanelContent(private val customizer: HdfsJavaSettingsCustomizer) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row(HdfsMessagesBundle.message("hdfs.java.config.source"), AuthTypeRowContent(customizer))
  }
}

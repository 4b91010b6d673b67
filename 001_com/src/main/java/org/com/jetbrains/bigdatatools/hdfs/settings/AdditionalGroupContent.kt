/*
 * Fills a collapsible settings group with two rows: the root path, labelled by its own label
 * component, and the operation timeout field.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.ui.row

internal class AdditionalGroupContent(private val customizer: HdfsJavaSettingsCustomizer) : (Panel) -> Unit {
  override fun invoke(collapsibleGroup: Panel) {
    collapsibleGroup.row(customizer.rootPath.labelComponent, RootPathRowContent(customizer))
    collapsibleGroup.row(customizer.operationTimeout)
  }
}

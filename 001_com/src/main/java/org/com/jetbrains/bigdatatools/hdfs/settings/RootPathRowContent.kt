/*
 * Builds the root path row: its field fills and resizes with the row's width, followed by a
 * context help label showing the root path tooltip.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.util.MessagesBundle

internal class RootPathRowContent(private val customizer: HdfsJavaSettingsCustomizer) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(customizer.rootPath.component)
      .align(AlignX.FILL)
      .resizableColumn()
    row.cell(ContextHelpLabel.create(MessagesBundle.message("settings.rootPath.tooltip")))
  }
}

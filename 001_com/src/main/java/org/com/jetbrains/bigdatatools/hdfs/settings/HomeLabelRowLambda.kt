/*
 * Fills a settings row with a dimmed label that the customizer keeps as its home label.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.ui.UIUtil
import kotlin.jvm.internal.Lambda
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

// Creates the dimmed home path label and places it in the row.
internal class HomeLabelRowLambda(
  private val customizer: HdfsJavaSettingsCustomizer,
) : Lambda<Unit>(1), Function1<Row, Unit> {
  override fun invoke(p1: Row) {
    // Stored on the customizer first, since the next step reads that field back; its text starts
    // as the undefined-path message.
    customizer.homeLabelWrapper = JBLabel(HdfsMessagesBundle.message("settings.undefined.path")).apply { setFontColor(UIUtil.FontColor.BRIGHTER) }
    p1.cell(customizer.homeLabelWrapper)
  }
}

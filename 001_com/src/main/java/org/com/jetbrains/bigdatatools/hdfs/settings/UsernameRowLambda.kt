/*
 * Fills one row, left to right, with the user name label, its input and a help hint.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import kotlin.jvm.internal.Lambda
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

// Fills the user name row: label, stretched input and a help hint.
internal class UsernameRowLambda(
  private val customizer: HdfsJavaSettingsCustomizer,
) : Lambda<Unit>(1), Function1<Row, Unit> {
  override fun invoke(p1: Row) {
    p1.cell(customizer.userName.labelComponent)

    // FILL plus resizableColumn lets the input take the row's spare width rather than the label or
    // hint.
    p1.cell(customizer.userName.component).align(AlignX.FILL).resizableColumn()

    p1.cell(ContextHelpLabel.create(HdfsMessagesBundle.message("settings.hdfs.username.hint")))
  }
}

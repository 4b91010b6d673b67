package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.ui.row
import kotlin.jvm.internal.Lambda

// Builds the indented connection block: implicit rows, config folder, kerberos group and user name row.
internal class KerberosIndentPanelLambda(
  private val customizer: HdfsJavaSettingsCustomizer,
) : Lambda<Unit>(1), Function1<Panel, Unit> {
  override fun invoke(p1: Panel) {
    // Each builder's result is stored on the customizer, and rows appear in call order, so
    // reordering these lines reorders the form.
    customizer.implicitRows = p1.rowsRange {
      row(customizer.implicitProperties)
    }
    customizer.sourceFolderRows = p1.row(customizer.configPathField)
    customizer.kerberosGroup = p1.indent(UsernameIndentLambda(customizer))
    customizer.usernameRow = p1.row(init = UsernameRowLambda(customizer))
  }
}

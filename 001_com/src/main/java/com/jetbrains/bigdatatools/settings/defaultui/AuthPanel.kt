/*
 * Builds an authentication panel: a checkbox above an indented sub-panel that holds the username
 * and password rows plus any extra components, and the sub-panel shows only while the checkbox is
 * ticked.
 */
package com.jetbrains.bigdatatools.settings.defaultui

import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.ui.MigPanel
import java.awt.Component
import javax.swing.JComponent

object AuthPanel {
  fun <T : ConnectionData> create(enable: CheckBoxField<T>,
                                  login: UsernameNamedField<T>,
                                  password: PasswordNamedField<T>,
                                  additionalFields: List<Component> = emptyList()): JComponent {
    val innerPanel = MigPanel().apply {
      row(login.labelComponent, login.component)
      row(password.labelComponent, password.component)
      additionalFields.forEach { add(it, UiUtil.wrap) }
    }

    fun updateAuthVisibility() {
      innerPanel.isVisible = enable.value
    }

    // Applies the current checkbox value once, because the listener added below reacts only to
    // later changes.
    updateAuthVisibility()
    enable.component.addChangeListener { updateAuthVisibility() }

    return MigPanel().apply {
      add(enable.component, UiUtil.wrap)
      // A scaled 8 px gap indents the fields under the checkbox, and growx lets them widen with
      // the panel.
      add(innerPanel, "gapx ${JBUI.scale(8)}, pushx, growx, wrap")
    }
  }
}

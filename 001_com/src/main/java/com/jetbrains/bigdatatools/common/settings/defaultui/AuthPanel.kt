/*
 * Builds a panel where a checkbox shows or hides the username, password and any extra fields.
 * Those fields live in an inner MigPanel, and the outer panel stacks the checkbox above it.
 */
package com.jetbrains.bigdatatools.common.settings.defaultui

import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.ui.MigPanel
import java.awt.Component
import javax.swing.JComponent

object AuthPanel {
  // This panel support enable/disable logic for input fields for user and password.
  fun <T : ConnectionData> create(enable: CheckBoxField<T>,
                                  login: UsernameNamedField<T>,
                                  password: PasswordNamedField<T>,
                                  additionalFields: List<Component> = emptyList()): JComponent {
    val innerPanel = MigPanel().apply {
      row(login)
      row(password)
      // Each extra component takes the full row width and ends its row, so extra fields stack
      // below the password.
      additionalFields.forEach { add(it, UiUtil.spanXWrap) }
    }

    fun updateAuthVisibility() {
      innerPanel.isVisible = enable.value
    }
    // Runs once at build time so the panel matches the checkbox's current value before any change
    // event fires; the listener keeps it in sync afterwards.
    updateAuthVisibility()
    enable.component.addChangeListener { updateAuthVisibility() }

    return MigPanel().apply {
      add(enable.component, UiUtil.wrap)
      // The 8-pixel gap is scaled for screen density, which indents the fields under the checkbox.
      add(innerPanel, "gapx ${JBUI.scale(8)}, pushx, growx, wrap")
    }
  }
}

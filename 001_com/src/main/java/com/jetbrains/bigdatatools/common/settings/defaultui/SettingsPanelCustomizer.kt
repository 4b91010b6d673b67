package com.jetbrains.bigdatatools.common.settings.defaultui

import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import javax.swing.JComponent

abstract class SettingsPanelCustomizer<D : ConnectionData> {
  abstract fun getDefaultFields(): List<WrappedComponent<in D>>

  abstract fun getDefaultComponent(fields: List<WrappedComponent<in D>>, conn: D): JComponent

  open fun getAdditionalFields(): List<WrappedComponent<in D>> = emptyList()

  open fun getAdditionalComponent(conn: D): JComponent? = null

  open fun getBottomComponent(): JComponent? = null

  val validationErrors: List<ValidationInfo>
    get() = (getDefaultFields() + getAdditionalFields()).flatMap { it.validators }.mapNotNull {
      it.revalidate()
      it.validationInfo
    }.filterNot { it.warning }

  /**
   * Called on the EDT when Test Connection starts and when it ends; the driver is the one the test built, if any.
   */
  open fun onTestConnectionStart() {
  }

  open fun onTestConnectionFinish(createdDriver: Driver?, success: Boolean) {
  }
}

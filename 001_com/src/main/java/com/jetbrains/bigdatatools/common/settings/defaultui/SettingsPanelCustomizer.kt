package com.jetbrains.bigdatatools.common.settings.defaultui

import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import java.awt.Component
import java.awt.Window
import javax.swing.JComponent

abstract class SettingsPanelCustomizer<D : ConnectionData> {
  abstract fun getDefaultFields(): List<WrappedComponent<in D>>

  abstract fun getDefaultComponent(fields: List<WrappedComponent<in D>>, conn: D): JComponent

  open fun getAdditionalFields(): List<WrappedComponent<in D>> = emptyList()

  open fun getAdditionalComponent(conn: D): JComponent? = null

  open fun getBottomComponent(): JComponent? = null

  /**
   * Errors of the fields the page shows: a field hidden on the page (e.g. a bucket list that is not chosen) is not checked.
   */
  val validationErrors: List<ValidationInfo>
    get() = (getDefaultFields() + getAdditionalFields()).flatMap { it.validators }.mapNotNull {
      it.revalidate()
      it.validationInfo
    }.filterNot { it.warning || it.component?.let { c -> isHiddenOnPage(c) } == true }

  private fun isHiddenOnPage(component: Component): Boolean =
    generateSequence(component) { it.parent }.takeWhile { it !is Window }.any { !it.isVisible }

  /**
   * Called on the EDT when Test Connection starts and when it ends; the driver is the one the test built, if any.
   */
  open fun onTestConnectionStart() {
  }

  open fun onTestConnectionFinish(createdDriver: Driver?, success: Boolean) {
  }
}

/*
 * Builds the settings form for one Databricks connection. The field list and the panel layout use
 * the same four fields in the same order. The name, URL and tunnel fields come from the
 * tunnel-capable base class, and the token field is added here.
 */
package com.jetbrains.bigdatatools.databricks.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.TunnableSettingsCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData

class DatabricksSettingsCustomizer(project: Project, connectionData: DatabricksConnectionData, uiDisposable: Disposable)
  : TunnableSettingsCustomizer<DatabricksConnectionData>(connectionData, project, uiDisposable) {
  /**
   * The token input is masked like a password and bound to the same connection data under the
   * TOKEN_FIELD key.
   */
  private val tokenField = PasswordNamedField(DatabricksSettingsKeys.TOKEN_FIELD, connectionData, "Databrics.TokenId")

  override fun getDefaultFields(): List<WrappedComponent<in DatabricksConnectionData>> {
    return listOf(nameField, url, tokenField, tunnelField)
  }

  override fun getDefaultComponent(fields: List<WrappedComponent<in DatabricksConnectionData>>, conn: DatabricksConnectionData): MigPanel {
    return MigPanel().apply {
      row(nameField)
      row(url)
      row(tokenField)
      // Unlike the other fields, the tunnel field is added as a block built from its component,
      // not as a single row.
      block(tunnelField.component)
    }
  }
}

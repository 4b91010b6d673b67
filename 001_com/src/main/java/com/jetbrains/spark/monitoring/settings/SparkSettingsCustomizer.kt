/*
 * Builds the Spark connection form from the inherited name, URL and tunnel fields and lays them
 * out top to bottom.
 */
package com.jetbrains.spark.monitoring.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.TunnableSettingsCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel

class SparkSettingsCustomizer(project: Project, connectionData: SparkConnectionData, uiDisposable: Disposable)
  : TunnableSettingsCustomizer<SparkConnectionData>(connectionData, project, uiDisposable) {
  override fun getDefaultFields(): List<WrappedComponent<in SparkConnectionData>> = listOf(nameField, url, tunnelField)

  /**
   * The layout keeps the order of getDefaultFields: name and URL as rows, then the tunnel
   * component as a block.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in SparkConnectionData>>, conn: SparkConnectionData): MigPanel =
    MigPanel().apply {
      row(nameField)
      row(url)
      block(tunnelField.component)
    }
}

/*
 * Routes Spark monitoring actions to the first registered implementation of an extension point,
 * which is looked up again on every call. Implementations open tracking URLs and new-connection
 * settings, and the companion functions are the entry points callers use.
 */
package com.jetbrains.bigdatatools.integration

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface SparkMonitoringServiceProvider {
  companion object {
    private val EXTENSION_POINT_NAME: ExtensionPointName<SparkMonitoringServiceProvider> =
      ExtensionPointName.create("com.intellij.bigdatatools.sparkmonitoring.sparkMonitoringProvider")

    /**
     * Does nothing when no provider is registered.
     */
    fun createNewSparkMonitoringConnection(project: Project, perProject: Boolean) {
      EXTENSION_POINT_NAME.extensionList.firstOrNull()?.openNewConnectionSettings(project, perProject)
    }

    fun openSparkUrl(project: Project, url: String, newIsPerProject: Boolean = false, sparkMonitoringDriverId: String? = null) {
      val sparkInstance = EXTENSION_POINT_NAME.extensionList.firstOrNull()
      // Without a provider, the URL opens in the browser and the driver id and per-project flag
      // are dropped.
      if (sparkInstance == null)
        BrowserUtil.browse(url)
      else
        sparkInstance.openUrl(project, url, sparkMonitoringDriverId, newIsPerProject)
    }
  }

  fun openUrl(project: Project, trackingUrl: String, sparkMonitoringDriverId: String? = null, newIsPerProject: Boolean)
  fun openNewConnectionSettings(project: Project, perProject: Boolean)
}

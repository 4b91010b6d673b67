/*
 * Runs the connection test for the EMR settings page by asking EmrConnectionChecker for the
 * clusters of the connection and reporting the result through the callback. No driver is handed
 * back in either case.
 */
package org.com.jetbrains.bigdatatools.aws.emr.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionWarning
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

/**
 * Lists the clusters of the region: an empty list still proves that the keys work, so it is a warning.
 */
class EmrConnectionTesting(project: Project, settingsCustomizer: EmrSettingsCustomizer?)
  : RfsConnectionTestingBase<EmrConnectionData>(project, settingsCustomizer) {
  override fun checkConnection(conn: EmrConnectionData, extendedCallback: (Driver?, ConnectionStatus) -> Unit, testDisposable: Disposable) {
    // With two clusters found, for example, the test reports success. With zero clusters it
    // reports the warning, which carries both a short and a detailed message. An exception from
    // the checker is not caught here and leaves checkConnection.
    if (EmrConnectionChecker.checkConnection(conn).isNotEmpty())
      extendedCallback(null, ConnectionSuccessful())
    else
      extendedCallback(null, ConnectionWarning(HdfsMessagesBundle.message("emr.connection.warning.no.clusters"),
                                               HdfsMessagesBundle.message("emr.connection.warning.no.clusters.desc")))
  }
}

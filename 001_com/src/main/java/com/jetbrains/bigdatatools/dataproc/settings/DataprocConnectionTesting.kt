/*
 * Tests a Dataproc connection for the shared remote-file-system testing base by listing clusters
 * through DataprocConnectionChecker. The result is reported through the callback. No Driver is
 * created, so the callback always receives null for it.
 */
package com.jetbrains.bigdatatools.dataproc.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionWarning
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class DataprocConnectionTesting(project: Project, settingsCustomizer: DataprocSettingsCustomizer)
  : RfsConnectionTestingBase<DataprocConnectionData>(project, settingsCustomizer) {

  override fun checkConnection(conn: DataprocConnectionData,
                               extendedCallback: (Driver?, ConnectionStatus) -> Unit,
                               testDisposable: Disposable) {
    // Runs synchronously. An exception from connecting or listing propagates to the caller and is
    // not turned into a status here.
    val clusters = DataprocConnectionChecker.checkConnection(conn)
    if (clusters.isNotEmpty()) {
      // At least one visible cluster counts as success.
      extendedCallback(null, ConnectionSuccessful())
    }
    else {
      // If the connection works but returns zero clusters, the result is a warning rather than a
      // failure.
      extendedCallback(null, ConnectionWarning(HdfsMessagesBundle.message("emr.connection.warning.no.clusters"),
                                               HdfsMessagesBundle.message("emr.connection.warning.no.clusters.desc")))
    }
  }
}

/*
 * Tests a Databricks connection from the settings UI: the base class runs the test, and this
 * override hands the connection data to the checker, then reports the result through the supplied
 * callback as either success or error.
 */
package com.jetbrains.bigdatatools.databricks.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.databricks.client.DatabricksConnectionChecker
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData

class DatabricksConnectionTesting(project: Project,
                                  settingsCustomizer: DatabricksSettingsCustomizer) : RfsConnectionTestingBase<DatabricksConnectionData>(
  project, settingsCustomizer) {

  override fun checkConnection(conn: DatabricksConnectionData,
                               extendedCallback: (Driver?, ConnectionStatus) -> Unit,
                               testDisposable: Disposable) {
    // A null result means the check passed, and any other value is wrapped into ConnectionError.
    val error = DatabricksConnectionChecker.checkConnection(conn, testDisposable)

    if (error == null) {
      // Neither branch returns a driver to the callback, only the status.
      extendedCallback(null, ConnectionSuccessful())
    }
    else {
      extendedCallback(null, ConnectionError(error))
    }
  }
}

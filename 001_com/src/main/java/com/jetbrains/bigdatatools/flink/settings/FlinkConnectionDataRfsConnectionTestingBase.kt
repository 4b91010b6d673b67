/*
 * Runs a Flink connection test for the settings panel. FlinkConnectionChecker reports a failure by
 * returning a throwable instead of throwing it, and this class turns that result into the
 * ConnectionStatus that is passed to the callback.
 */
package com.jetbrains.bigdatatools.flink.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.flink.client.FlinkConnectionChecker
import com.jetbrains.bigdatatools.flink.rfs.FlinkConnectionData

class FlinkConnectionDataRfsConnectionTestingBase(project: Project,
                                                  settingsCustomizer: SettingsPanelCustomizer<*>?): RfsConnectionTestingBase<FlinkConnectionData>(project, settingsCustomizer) {
  override fun checkConnection(conn: FlinkConnectionData,
                               extendedCallback: (Driver?, ConnectionStatus) -> Unit,
                               testDisposable: Disposable) {
    val exception: Throwable? = FlinkConnectionChecker.checkConnection(conn, testDisposable)
    if (exception == null) {
      // A null result means the check passed. No Driver is given to the callback in either branch.
      extendedCallback(null, ConnectionSuccessful())
    } else {
      // If the exception has a cause, the cause is reported, so a wrapping exception shows the
      // underlying error. An exception with no cause is reported as itself.
      extendedCallback(null, ConnectionError(exception.cause ?: exception))
    }
  }
}

/*
 * Tests file-system connection settings. testConnection tells the settings customizer on the Swing
 * thread that the test started, runs checkConnection, and reports the result to both the
 * customizer and the session callback. checkConnection builds a driver from the edited data, ties
 * it to the test disposable, refreshes the connection and lists the root. A failed refresh or
 * listing reports ConnectionError, otherwise ConnectionSuccessful. An exception thrown by
 * checkConnection becomes a ConnectionError with no driver.
 */
package com.jetbrains.bigdatatools.common.rfs.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTestingSession
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import javax.swing.SwingUtilities

/**
 * Tests a file-system connection: builds a test driver from the edited settings, connects and lists the
 * root. Connection types that are not file systems override [checkConnection].
 */
open class RfsConnectionTestingBase<D : ConnectionData>(val project: Project,
                                                       val settingsCustomizer: SettingsPanelCustomizer<*>?) : ConnectionTesting<D>() {
  override fun ConnectionTestingSession<D>.testConnection() {
    // Customizer calls are UI work, so each is posted with invokeLater while the test itself stays
    // on the calling thread.
    settingsCustomizer?.let { SwingUtilities.invokeLater { it.onTestConnectionStart() } }
    try {
      // The wrapped callback reports success to the customizer only for ConnectionSuccessful, then
      // forwards the status unchanged.
      checkConnection(testConnectionData, { driver, status ->
        settingsCustomizer?.let { SwingUtilities.invokeLater { it.onTestConnectionFinish(driver, status is ConnectionSuccessful) } }
        callback(status)
      }, testDisposable)
    }
    catch (t: Throwable) {
      // Any throwable ends here, including the error() calls in checkConnection; the customizer
      // gets a null driver and failure.
      settingsCustomizer?.let { SwingUtilities.invokeLater { it.onTestConnectionFinish(null, false) } }
      callback(ConnectionError(t))
    }
  }

  /**
   * Overrides must call extendedCallback with the outcome; anything they throw is turned into a
   * ConnectionError by testConnection.
   */
  open fun checkConnection(conn: D, extendedCallback: (Driver?, ConnectionStatus) -> Unit, testDisposable: Disposable) {
    // Data that is not a RemoteFsDriverProvider fails with an IllegalStateException, which
    // testConnection reports as a ConnectionError.
    val provider = conn as? RemoteFsDriverProvider ?: error("${conn.javaClass.name} is not a file system connection")
    // Made without the first refresh that createDriver starts in the background: that one would replace the client
    // under this check's own refresh and listing.
    val driver = provider.createDriverImpl(project, true) ?: error("${conn.javaClass.name} made no driver")
    // The driver lives as long as the test disposable, also when a later step fails.
    Disposer.register(testDisposable, driver)
    // A status that is not connected carries its exception into the ConnectionError, and the
    // listing is not tried.
    val status = driver.refreshConnection(true)
    if (!status.isConnected) {
      extendedCallback(driver, ConnectionError(status.exception))
      return
    }
    // Listing the root checks that the connection can read, not only connect; an ErrorResult fails
    // the test with its exception.
    val listing = driver.listStatus(driver.root, force = true, withIndicator = false)
    if (listing is ErrorResult) {
      extendedCallback(driver, ConnectionError(listing.exception))
      return
    }
    extendedCallback(driver, ConnectionSuccessful())
  }
}

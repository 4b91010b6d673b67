/*
 * Tests a connection by building a driver from the connection data through the supplied provider
 * and checking that the driver can reach its home path. The result goes to the callback. The
 * optional label setter is cleared before the attempt and set to the home URI after the check.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.rfs.driver.DriverRefreshStrategy
import com.jetbrains.bigdatatools.rfs.driver.checkConnection
import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.settings.defaultui.ConnectionSuccessful

class HdfsConnectionTesting<D : ConnectionData> (
        private val setDriverHomeLabel: (String?) -> Unit = {},
        private val driverProvider: (D) -> DriverResult
) : ConnectionTesting<D> {
    override fun testConnection(conn: D, testDisposable: Disposable, callback: (ConnectionStatus) -> Unit) {
        try {
            var driver: Driver? = null
            try {
                // Clears any home label from an earlier test before this attempt can fail.
                setDriverHomeLabel(null)
                val driverResult = driverProvider(conn)
                driver = driverResult.driver
                // With no driver, the provider's messages are reported, or defaults if they are
                // null; `return callback(...)` returns Unit, and the finally block has nothing to
                // dispose.
                if (driver == null)
                    return callback(
                            ConnectionError(driverResult.errorMessageFull ?: "Failed to instantiate a driver",
                                    driverResult.errorMessageShort ?: "Failed to connect")
                    )

                // Only FAILED is reported as an error; any other status counts as connected.
                if (driver.checkConnection(DriverRefreshStrategy.REFRESH_IF_DISCONNECTED, false) == DriverConnectionStatus.FAILED) {
                    callback(
                            ConnectionError("Path ${driver.getHomeUri()} is not accessible or does not exist",
                                    "Invalid root")
                    )
                } else {
                    callback(ConnectionSuccessful(null, "Connected"))
                }

                // Runs whether or not the check failed, so the label shows the path that was
                // tried.
                setDriverHomeLabel(driver.getHomeUri())
            } finally {
                // Once a driver exists, it is disposed on every path, including when the callback
                // throws.
                driver?.let { Disposer.dispose(it) }
            }
        } catch (e: Exception) {
            callback(
                    ConnectionError(e.message, "Failed to connect")
            )
        }
    }
}

/*
 * Builds and configures drivers. It picks an error handler by a safe flag, starts a driver's
 * connection refresh through executeOnPooledThread, creates a local driver rooted at a directory,
 * and formats the already-exists message for a target path.
 */
package com.jetbrains.bigdatatools.rfs.util

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.rfs.driver.DriverErrorHandler
import com.jetbrains.bigdatatools.rfs.driver.LogErrorHandler
import com.jetbrains.bigdatatools.rfs.driver.PassThroughErrorHandler
import com.jetbrains.bigdatatools.util.MessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import java.io.File

object DriverUtil {
  fun errorHandler(safe: Boolean): DriverErrorHandler = if (safe) LogErrorHandler else PassThroughErrorHandler

  /**
   * The driver is returned right after refreshConnection is handed to executeOnPooledThread, so
   * callers should not assume the connection is ready when this returns.
   */
  fun <T : Driver> withInit(driver: T, ignoreExceptions: Boolean = false): T {
    executeOnPooledThread { driver.refreshConnection(ignoreExceptions) }
    return driver
  }

  fun createUtilDriver(file: File, driverName: String = "temp-local-driver"): LocalDriver {
    return withInit(LocalDriver(file.absolutePath.withSlashEnding(),
                                driverName,
                                "temp-local-driver",
                                LogErrorHandler), ignoreExceptions = false)
  }

  /**
   * For example, "/tmp/data" becomes "/tmp/data/", while "/tmp/data/" is kept as it is.
   */
  private fun String.withSlashEnding(): String = if (endsWith("/") || endsWith("}")) this else "$this/"

  fun alreadyExistsMessage(toDriver: Driver, toPath: RfsPath): String {
    return if (toPath.isDirectory) MessagesBundle.message("rfs.error.directory.already.exists", "$toDriver/$toPath")
    else MessagesBundle.message("rfs.error.file.already.exists", "$toDriver/$toPath")
  }
}

/*
 * Represents a connection whose driver could not be built. It reports a failed connection status
 * and an empty home URI, and refreshing does nothing. Listing, file status, mkdir and opening
 * write streams throw a DriverException with the connection error message.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FailedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.OutputStream
import javax.swing.Icon

/**
 * Stands for a connection whose driver could not be built: every call fails with the same error.
 */
class BrokenDriver(name: String, id: String, override val icon: Icon) : DriverBase() {
  override val project: Project? = null

  /**
   * Holds only the name and innerId, so this driver keeps the identity of the connection it
   * represents.
   */
  override val connectionData: ConnectionData = ConnectionData(name).also { it.innerId = id }

  /**
   * The Nothing return type lets this one helper serve every override below, whatever that
   * override returns.
   */
  private fun broken(): Nothing = throw DriverException(MessagesBundle.message("error.while.establishing.connection"))

  override fun doRefreshConnection(calledByUser: Boolean) {}

  override fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus =
    FailedConnectionStatus(DriverException(MessagesBundle.message("error.while.establishing.connection")), false)

  override fun doListStatus(path: RfsPath): List<FileInfo>? = broken()

  override fun doGetFileStatus(path: RfsPath): FileInfo? = broken()

  override fun doMkdir(path: RfsPath) = broken()

  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream = broken()

  override fun doGetHomeUri(): String = ""
}

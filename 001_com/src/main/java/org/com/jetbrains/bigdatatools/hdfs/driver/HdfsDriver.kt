/*
 * Connects the IDE's remote file browser to an HDFS file system and maps its requests onto Hadoop
 * FileSystem calls. Every path is resolved under the connection's root path, and results come back
 * as file info objects. The Hadoop connection is created by doRefreshConnection, and file-system
 * calls need it to exist first. Those calls go through withFs or withConnection, which throw when
 * no connection exists and switch the thread context class loader around the call. dispose closes
 * the file system and then disposes the disposable that was handed to the connection.
 */
package org.com.jetbrains.bigdatatools.hdfs.driver

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionBrokenException
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.common.rfs.driver.DummyFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.FailedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.StorageDriver
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProvider
import com.jetbrains.bigdatatools.common.rfs.driver.presentableText
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle

import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream

import org.apache.hadoop.fs.FileStatus
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.fs.Path
import org.com.jetbrains.bigdatatools.hdfs.metainfo.HdfsFileMetaInfoProvider
import org.com.jetbrains.bigdatatools.hdfs.utils.HdfsUtils
import org.jetbrains.hdfsplugin.hdfs.drivers.WithUgi
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class HdfsDriver(override val connectionData: HdfsJavaConnectionData,
                 override val project: Project?,
                 private val isTest: Boolean) : DriverBase(), StorageDriver, Disposable {
  companion object {
    private val logger = Logger.getInstance(this::class.java)
    const val defaultFsKey = "fs.defaultFS"
    val driverIcon = RfsIcons.HDFS_MAIN_ICON
    const val driverTypeId = "hdfs"
  }

  private val id = connectionData.innerId
  private val isTunnelEnabled = connectionData.tunnelData.isEnabled

  private val rootPath = HdfsUtils.formRootPath(connectionData)
  /**
   * An explicit operation timeout wins; otherwise the registry default is tripled with a tunnel
   * and doubled without, so a default of 10 gives 30 or 20.
   */
  override val timeout = connectionData.operationTimeout?.toLong()
                         ?: BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT.toLong() * (if (isTunnelEnabled) 3 else 2)

  override val presentableName: String = run {
    val name = connectionData.name.ifBlank { "HDFS" }
    "$name (${connectionData.rootPath})"
  }

  override val icon = driverIcon

  /**
   * The file system is closed before closeDisposable is disposed, and closeDisposable is the
   * parent passed to createConnection.
   */
  override fun dispose() {
    closeClient()
    Disposer.dispose(closeDisposable)
  }

  /**
   * Stays null until doRefreshConnection runs, and closeClient does not reset it.
   */
  private var hdfsClient: HdfsUtils.Connection? = null

  private val closeDisposable: Disposable = Disposer.newDisposable()

  internal fun toFsAbsolutePath(path: RfsPath, fileSystem: FileSystem) = HdfsUtils.absoluteHdfsPath(hdfsPath(path), fileSystem)

  internal fun isTunnelEnabled() = isTunnelEnabled

  /**
   * A status whose access and modification times are both zero yields null, so doListStatus drops
   * it from listings and doGetFileStatus reports it as missing.
   */
  private fun getInfo(status: FileStatus) =
    if (status.accessTime == 0L && status.modificationTime == 0L)
      null
    else
      HdfsFileInfo(this, status)

  override fun doRefreshConnection(calledByUser: Boolean) {
    // The previous file system is closed before the field is replaced, so a refresh does not keep
    // two clients open.
    closeClient()
    hdfsClient = HdfsUtils.createConnection(connectionData, project, isTest, closeDisposable)
  }

  override fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus {
    // Every Throwable, including a failed Windows binaries check, becomes a FailedConnectionStatus
    // rather than propagating.
    return try {
      HdfsUtils.checkWinBinaries()
      if (hdfsClient == null) error(HdfsMessagesBundle.message("hdfs.is.not.inited"))
      // Reading the status of the root shows that the connection works and that the configured
      // root folder exists.
      hdfsClient?.fs?.getFileStatus(hdfsPath(root)) ?: error(HdfsMessagesBundle.message("hdfs.root.folder.does.not.exist", rootPath))
      ConnectedConnectionStatus
    }
    catch (t: Throwable) {
      FailedConnectionStatus(t)
    }
  }

  override val externalId: String
    get() = id

  override fun doListStatus(path: RfsPath): List<FileInfo>? =
    withFs { myFs ->
      try {
        // The sort on isFile puts directories first, because false orders before true.
        myFs.listStatus(hdfsPath(path))
          .mapNotNull { getInfo(it) }
          .sortedBy { it.isFile }.let {
            // A single file entry at the requested path means the path is a file, not a directory
            if (it.size == 1 && it[0].let { fileInfo ->
                fileInfo.isFile && fileInfo.path.asDirectoryPath() == path
              }) null
            else it
          }
      }
      catch (e: FileNotFoundException) {
        // A missing path is reported as null rather than as an error.
        null
      }
    }

  override fun doGetFileStatus(path: RfsPath): FileInfo? =
    withFs { myFs ->
      try {
        myFs.getFileStatus(hdfsPath(path))?.let { getInfo(it) }
      }
      catch (e: FileNotFoundException) {
        null
      }
    }

  override fun validatePath(path: RfsPath): String? = null

  override fun doGetHomeInfo() = doGetFileStatus(root)

  override val metaInfoProvider: DriverFileMetaInfoProvider get() = HdfsFileMetaInfoProvider(this)

  override fun doMkdir(path: RfsPath) {
    // mkdirs returning false is turned into a DriverException, so callers only need to handle
    // exceptions.
    if (!withFs { myFs -> myFs.mkdirs(HdfsUtils.absoluteHdfsPath(hdfsPath(path), myFs)) })
      throw DriverException(MessagesBundle.message("rfs.mkdir.failed", presentableText(this, path)))
  }

  @Deprecated("It is not used way to create file", ReplaceWith("doCreateWriteStream"))
  override fun doCreate(path: RfsPath, overwrite: Boolean): FileInfo {
    return withFs { myFs ->
      hdfsPath(path).let { hdfsPath ->
        DummyFileInfo(hdfsPath.name, path, hdfsPath.toString(), this) {
          checkIsNotTunnel()
          touchFile(path, myFs, it)
        }
      }
    }
  }

  /**
   * After canonicalization with '/' as the separator, "a/./b/../c" becomes "a/c", and any leading
   * slash is removed so the path stays relative to the root.
   */
  override fun preprocessPath(path: String): String = FileUtil.toCanonicalPath(withoutLeadingSlashes(path), '/', false).removePrefix("/")

  override fun doGetHomeUri(): String = withConnection { it.home }

  fun getUserName() = withConnection { it.ugi.userName }

  fun getUserGroups() = withConnection { it.ugi.groupNames }

  fun touchFile(path: RfsPath, myFs: FileSystem, overwrite: Boolean = false): OutputStream {
    // Without overwrite, an existing file is opened for append so its content is kept; otherwise a
    // new file is created at the absolute path.
    val os = if (!overwrite && doGetFileStatus(path) != null) {
      myFs.append(hdfsPath(path))
    }
    else {
      myFs.create(HdfsUtils.absoluteHdfsPath(hdfsPath(path), myFs))
    }
    os.writeBytes("")
    os.flush()
    return os
  }

  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream {
    // Runs before any file-system access, so a tunnelled connection fails immediately with a
    // DriverException.
    checkIsNotTunnel()
    return withFs { myFs ->
      HdfsUtils.absoluteHdfsPath(hdfsPath(rfsPath), myFs).let { hdfsPath ->
        myFs.create(hdfsPath, overwrite)
      }
    }
  }

  private fun hdfsPath(path: RfsPath): Path {
    val rfsPath = path.stringRepresentation()
    // Every RFS path is appended to the root path: if withSlash yields "/data/" and the path
    // string is "a/b", the result is "/data/a/b".
    return Path(rootPath.withSlash() + rfsPath)
  }

  /**
   * Works like withFs but hands the whole connection to f, which gives access to the home URI and
   * the ugi.
   */
  private fun <T> withConnection(f: (HdfsUtils.Connection) -> T): T {
    return (hdfsClient ?: throw DriverConnectionBrokenException(this)).run {
      val oldClassLoader = Thread.currentThread().contextClassLoader

      try {
        // Use the plugin class loader as the thread context class loader while the call runs
        Thread.currentThread().contextClassLoader = this@HdfsDriver.javaClass.classLoader
        fun calculate(): T {
          return f(this)
        }
        // The call is wrapped in WithUgi built from the connection's ugi, and the value of f is
        // returned unchanged.
        WithUgi(ugi) { calculate() }.calculate()
      }
      finally {
        // Restored in finally, so the caller's class loader comes back even when f throws.
        Thread.currentThread().contextClassLoader = oldClassLoader
      }
    }
  }

  internal fun checkIsNotTunnel() {
    // Write operations call this check because they are not supported over an SSH tunnel.
    if (isTunnelEnabled) throw DriverException(HdfsMessagesBundle.message("hdfs.ssh.tunnel.ssh.operation.not.supported"))
  }

  /**
   * The context class loader is switched while the WithUgi wrapper is built and the wrapped call
   * runs, and is restored in finally. Throws
   * DriverConnectionBrokenException when no connection has been created yet.
   */
  internal fun <T> withFs(f: (FileSystem) -> T): T {
    return (hdfsClient ?: throw DriverConnectionBrokenException(this)).run {
      val oldClassLoader = Thread.currentThread().contextClassLoader

      try {
        // Use the plugin class loader as the thread context class loader while the call runs
        Thread.currentThread().contextClassLoader = this@HdfsDriver.javaClass.classLoader
        fun calculate(): T {
          return f(fs)
        }
        WithUgi(ugi) { calculate() }.calculate()
      }
      finally {
        Thread.currentThread().contextClassLoader = oldClassLoader
      }
    }
  }

  private fun closeClient() {
    try {
      // Closing an IOException-failing file system is only logged at info level, so dispose and
      // refresh still go on.
      hdfsClient?.fs?.close()
    }
    catch (e: IOException) {
      logger.info("Cannot close Hadoop FS", e)
    }
  }
}

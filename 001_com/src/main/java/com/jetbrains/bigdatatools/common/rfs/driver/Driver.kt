/*
 * Defines what every file system connection offers to the rest of the program: path creation,
 * cached and forced file status, plain and paged async listing, directory and file creation, write
 * streams, search, and listeners for file changes and connection status. Results come wrapped in
 * SafeResult, except mkdir, which uses Kotlin Result. The capability flags default to true and let
 * a driver hide actions it cannot perform.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.util.Processor
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProvider
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverFileInfoManager
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoChildren
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsListMarker
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchResult
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import java.io.OutputStream
import java.util.concurrent.Future
import javax.swing.Icon

interface Driver : Disposable {
  val project: Project?
  val connectionData: ConnectionData
  val root: RfsPath
  val externalId: String
  val presentableName: String
  val icon: Icon
  val timeout: Long
  val fileInfoManager: DriverFileInfoManager
  val metaInfoProvider: DriverFileMetaInfoProvider
  val treeNodeBuilder: RfsDriverTreeNodeBuilder
  val showInfoForRoot: Boolean
    get() = true
  val isSearchSupported: Boolean
    get() = true
  val isMkDirSupported: Boolean
    get() = true
  val isCreateFileSupported: Boolean
    get() = true
  val isFileStorage: Boolean
    get() = true

  fun getHomeUri(): String

  /**
   * By default the home info is the status of the root path.
   */
  fun getHomeInfo(): SafeResult<FileInfo?> = getFileStatus(root)

  fun createRfsPath(path: String): RfsPath

  /**
   * Null means the path is acceptable; otherwise the text is the error message, which DriverBase
   * wraps in a DriverException.
   */
  fun validatePath(path: RfsPath): String? = null

  fun allowSameNamedFilesAndDirectories(): Boolean = false

  fun allowMultipleIdenticalPaths(): Boolean = false

  fun refreshConnection(calledByUser: Boolean = false): DriverConnectionStatus

  fun getFileStatus(path: RfsPath, force: Boolean = false): SafeResult<FileInfo?>

  /**
   * Goes to fileInfoManager's cache rather than through getFileStatus.
   */
  fun getCachedFileInfo(rfsPath: RfsPath): SafeResult<FileInfo?>? = fileInfoManager.getCachedFileInfo(rfsPath)

  fun listStatus(path: RfsPath, force: Boolean = false, withIndicator: Boolean = true): SafeResult<RfsFileInfoChildren>

  /**
   * A null startFrom lists from the beginning; a marker asks for the page that follows it.
   */
  fun listStatusAsync(path: RfsPath,
                      force: Boolean,
                      startFrom: RfsListMarker?,
                      resultProcessor: Processor<SafeResult<RfsFileInfoChildren>>): Future<*>

  fun mkdir(path: RfsPath): Result<Unit>

  fun create(path: RfsPath, overwrite: Boolean = false): SafeResult<FileInfo>

  /**
   * In DriverBase, createParents makes missing parent directories before the stream is opened.
   */
  fun getWriteStream(path: RfsPath, overwrite: Boolean, createParents: Boolean): SafeResult<OutputStream>

  fun searchInConnection(query: String, batchId: String?, consumer: Processor<SearchResult>): Future<*>

  fun addListener(listener: DriverRfsListener)

  fun removeListener(listener: DriverRfsListener)

  fun addConnectionStatusListener(listener: DriverStatusListener)

  fun removeConnectionStatusListener(listener: DriverStatusListener)
}

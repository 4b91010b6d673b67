/*
 * Decides what happens when a remote file or search hit is opened: error dialog, connection view,
 * or a file type viewer. openViewer does its checks and viewer lookup inside
 * executeOnPooledThread, then passes the dialog or viewer opening to invokeLater. openSearchResult
 * first resolves the driver from the connection id, then sends directories to the connection view
 * and files to the chosen viewer. The instance is obtained per project through getService.
 */
package com.jetbrains.bigdatatools.common.rfs.view

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchElement
import com.jetbrains.bigdatatools.common.util.ConnectionUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater

class FileTypeViewerManager(val project: Project) {
  companion object {
    fun getInstance(project: Project): FileTypeViewerManager = project.getService(FileTypeViewerManager::class.java)
  }

  fun openViewer(fileInfo: FileInfo, requestFocus: Boolean) {
    executeOnPooledThread {
      // A preset openViewerError wins over the permission check, so the read-access message
      // appears only when no other error is set.
      val errorFile = fileInfo.openViewerError ?: getNoReadAccessError(fileInfo)
      if (errorFile != null) {
        invokeLater {
          Messages.showErrorDialog(project, errorFile, MessagesBundle.message("open.file.error.title"))
        }
        return@executeOnPooledThread
      }

      // The viewer is picked before invokeLater, so only the opening runs inside the later block.
      val fileTypeViewer = RfsFileTypeViewer.getSuitableFor(fileInfo, project)

      invokeLater {
        fileTypeViewer.openViewer(fileInfo, project, requestFocus)
      }
    }
  }

  fun openSearchResult(searchElement: SearchElement) {
    // An unknown connection id ends the call silently, with no dialog.
    val driver = DriverManager.getDriverById(project, searchElement.connId) ?: return
    // When no viewer accepts this driver and path, defaultViewer is used.
    val fileTypeViewer = RfsFileTypeViewer.getSuitableFor(driver, searchElement.rfsPath) ?: RfsFileTypeViewer.defaultViewer

    // Directories bypass the viewer chosen above and open in the connection view at that path.
    if (searchElement.rfsPath.isDirectory)
      ConnectionUtil.goToConnection(project, driver.externalId, searchElement.rfsPath)
    else
      fileTypeViewer.openSearchResult(project, driver, searchElement)
  }

  /**
   * Returns null when permission is unknown (null), so files without permission data are treated
   * as readable.
   */
  private fun getNoReadAccessError(fileInfo: FileInfo): String? {
    val permission = fileInfo.permission
    return if (permission != null && !permission.readable) MessagesBundle.message("open.file.read.access.error") else null
  }
}

/*
 * Opens remote files and search results in whichever viewer RfsFileTypeViewer selects. openViewer
 * checks the file's openViewerError and picks a viewer on a pooled thread. It then returns to the
 * UI thread with invokeLater, either to show an error dialog or to open the viewer.
 * openSearchResult runs synchronously: it resolves the driver from the result's connection id and
 * passes the result to the viewer chosen for that driver. One instance exists per project,
 * obtained through getInstance.
 */
package com.jetbrains.bigdatatools.rfs.view

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.rfs.search.impl.SearchResult
import com.jetbrains.bigdatatools.util.MessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater

class FileTypeViewerManager(val project: Project) {
  fun openViewer(fileInfo: FileInfo, requestFocus: Boolean) {
    executeOnPooledThread {
      val openViewError = fileInfo.openViewerError
      // A non-null error ends the request here, so no viewer lookup happens.
      if (openViewError != null) {
        invokeLater {
          Messages.showErrorDialog(project, openViewError, MessagesBundle.message("open.file.error.title"))
        }
        return@executeOnPooledThread
      }

      // If no viewer fits the file, the request ends silently with no message to the user.
      val suitableViewer = RfsFileTypeViewer.getSuitableFor(fileInfo) ?: return@executeOnPooledThread

      invokeLater {
        suitableViewer.openViewer(fileInfo, project, requestFocus)
      }
    }
  }

  fun openSearchResult(searchResult: SearchResult) {
    // An unknown connection id makes this return without any feedback.
    val driver = DriverManager.getDriverById(project, searchResult.connId) ?: return

    val suitableViewer = RfsFileTypeViewer.getSuitableByDriver(driver)
    suitableViewer?.openSearchResult(project, driver, searchResult)
  }


  companion object {
    fun getInstance(project: Project): FileTypeViewerManager = ServiceManager.getService(project, FileTypeViewerManager::class.java)
  }
}

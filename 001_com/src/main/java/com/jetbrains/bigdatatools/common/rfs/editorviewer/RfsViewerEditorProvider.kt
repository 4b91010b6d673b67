/*
 * Opens a connection's folder in its own editor tab. accept admits only files that carry both a
 * driver key and a path key. openViewer creates a light file holding those keys, or reuses an open
 * one, then opens it. The editor replaces the default one for such files.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.ide.util.treeView.TreeState
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwing

/**
 * Opens a folder of a connection in an editor tab ([RfsTreeTableViewerEditor]). The tab's file is a light
 * file that carries the driver and the path in its user data.
 */
class RfsViewerEditorProvider : FileEditorProvider, DumbAware {
  /**
   * A file missing either key is left to other providers.
   */
  override fun accept(project: Project, file: VirtualFile): Boolean =
    file.getUserData(RFS_EDITOR_VIEWER_DRIVER) != null && file.getUserData(RFS_EDITOR_VIEWER_PATH) != null

  override fun createEditor(project: Project, file: VirtualFile): FileEditor = RfsTreeTableViewerEditor(project, file)

  override fun getEditorTypeId(): String = EDITOR_TYPE_ID

  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR

  companion object {
    const val EDITOR_TYPE_ID = "BigDataTools.RfsViewerEditor"

    val RFS_EDITOR_VIEWER_DRIVER: Key<Driver> = Key.create("BigDataTools.RfsViewer.Driver")
    val RFS_EDITOR_VIEWER_PATH: Key<RfsPath> = Key.create("BigDataTools.RfsViewer.Path")
    /**
     * The paths to select in the viewer. openViewer also sets this on a reused file, so an open
     * tab can be handed a new selection.
     */
    val RFS_EDITOR_VIEWER_SELECTED_PATH: Key<List<RfsPath>> = Key.create("BigDataTools.RfsViewer.SelectedPath")
    val RFS_TREE_STATE: Key<TreeState> = Key.create("BigDataTools.RfsViewer.TreeState")

    /**
     * Opens [path] of [driver], or brings its open tab to the front.
     */
    fun openViewer(project: Project, driver: Driver, path: RfsPath, selected: List<RfsPath>?): VirtualFile {
      val manager = FileEditorManager.getInstance(project)
      // A tab matches when its driver has the same external id and its stored path equals the
      // directory form of path. A path given in either form therefore reuses one tab.
      val existing = manager.openFiles.firstOrNull {
        it.getUserData(RFS_EDITOR_VIEWER_DRIVER)?.externalId == driver.externalId && it.getUserData(RFS_EDITOR_VIEWER_PATH) == path.asDirectoryPath()
      }
      // The root is titled by the driver's presentable name, and any other folder by its own name.
      val file = existing ?: LightVirtualFile(if (path.isRoot) driver.presentableName else path.name).also {
        it.putUserData(RFS_EDITOR_VIEWER_DRIVER, driver)
        it.putUserData(RFS_EDITOR_VIEWER_PATH, path.asDirectoryPath())
        it.isWritable = false
      }
      // A null selection leaves whatever selection was stored earlier on a reused file.
      selected?.let { file.putUserData(RFS_EDITOR_VIEWER_SELECTED_PATH, it) }
      invokeAndWaitSwing { manager.openFile(file, true) }
      return file
    }
  }
}

/*
 * Adapts the IDE's file-system tree interface to a remote file chooser, so the standard chooser UI
 * can work on remote drivers. Selection, the tree component, and select or expand requests are all
 * handed to rfsFileChooser. Remote file infos are wrapped in FileInfoVirtualAdapter on the way out
 * and unwrapped on the way back in. Listener, hidden-file, update, data and dispose hooks do
 * nothing.
 */
package com.jetbrains.bigdatatools.rfs.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileChooser.FileSystemTree
import com.intellij.openapi.fileChooser.ex.FileSystemTreeImpl
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.vfs.FileInfoVirtualAdapter
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsMkdirActionFactory
import javax.swing.JTree
import javax.swing.tree.TreePath

class RfsFileSystemTree(private val rfsFileChooser: RfsFileChooser) : FileSystemTreeImpl(rfsFileChooser.project, FileChooserDescriptorFactory.createAllButJarContentsDescriptor()) {
  override fun isUnderRoots(file: VirtualFile) = true

  /**
   * Each selected info is paired with its driver's home info from the chooser.
   */
  override fun getSelectedFiles(): Array<FileInfoVirtualAdapter> {
    return rfsFileChooser.selectedFiles.map { FileInfoVirtualAdapter(it, rfsFileChooser.getHomeInfo(it)) }.toTypedArray()
  }

  /**
   * Returns null when nothing is selected.
   */
  override fun getSelectedFile(): VirtualFile? {
    return selectedFiles.firstOrNull()
  }

  /**
   * New items can be created only inside a selected directory: there is no parent when the
   * selection is empty or its first item is a file.
   */
  override fun getNewFileParent(): VirtualFile? {
    val firstOrNull = rfsFileChooser.selectedAsFileInfos.firstOrNull()
    return when {
      firstOrNull == null -> null
      firstOrNull.isDirectory -> {
        FileInfoVirtualAdapter(firstOrNull, rfsFileChooser.getHomeInfo(firstOrNull))
      }
      else -> {
        null
      }
    }
  }

  override fun <T : Any?> getData(key: DataKey<T>): T? = null

  override fun addListener(listener: FileSystemTree.Listener?, parent: Disposable?) = Unit

  /**
   * Parents that are not FileInfoVirtualAdapter are skipped, and null (no error) is returned in
   * every case.
   */
  override fun createNewFolder(parentDirectory: VirtualFile, newFolderName: String): Exception? {
    (parentDirectory as? FileInfoVirtualAdapter)?.let {
      val info = it.delegate
      RfsMkdirActionFactory.RfsMkdirAction.makeDirectory(info.driver, info.path.child(newFolderName, true))
    }
    return null
  }

  override fun selectionExists() = selectedFiles.isNotEmpty()

  override fun showHiddens(showHidden: Boolean) = Unit

  override fun dispose()= Unit


  /**
   * The Swing tree belongs to the chooser's actionsOwner; it is not built here.
   */
  override fun getTree(): JTree = rfsFileChooser.actionsOwner.jTree

  override fun areHiddensShown(): Boolean = true

  override fun updateTree() = Unit

  override fun select(file: VirtualFile?, onDone: Runnable?) {
    // The path is expanded before it is selected, and onDone runs only after the path resolves.
    invokeOnVirtualFile(file) {
      rfsFileChooser.expandPath(it)
      rfsFileChooser.selectPath(it)
      onDone?.run()
    }
  }

  override fun select(files: Array<out VirtualFile>?, onDone: Runnable?) {
  }

  override fun expand(file: VirtualFile?, onDone: Runnable?) {
    invokeOnVirtualFile(file) {
      rfsFileChooser.expandPath(it)
      onDone?.run()
    }
  }


  /**
   * A null or unmatched file returns early, so the callback, and with it onDone, never runs.
   */
  private fun invokeOnVirtualFile(file: VirtualFile?, callback: (TreePath) -> Unit) {
    val (driver, stubPath) = when (file) {
      is FileInfoVirtualAdapter -> file.delegate.let { it.driver to it.path }
      null -> return
      else -> {
        // Other files are mapped to the root of the system driver whose home path prefixes them
        val fullPath = file.path.removePrefix("file://")
        val matched = rfsFileChooser.systemRootDrivers.firstOrNull { fullPath.startsWith(it.homeInfo?.path?.stringRepresentation() ?: "/") }
                      ?: return
        matched to matched.root
      }
    }

    // If no future is returned, or it does not succeed, nothing happens.
    rfsFileChooser.actionsOwner.resolveTreePathAsync(driver.externalId, stubPath, true)?.onSuccess(callback)
  }
}

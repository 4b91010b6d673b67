/*
 * Builds the details view of a tree node as a list of blocks. The default is a single block
 * holding the basic panel, which is made of rows for error, name, path, type, size, time and
 * permission, plus a directory-contents loader. getComponent shows a single block as it is and
 * several blocks as tabs. The object registers itself under the window's disposable, which also
 * bounds the lifetime of the contents loader.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details

import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBTabbedPane
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsEstimateSizeCountContext
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.FileMetaInfoUtils
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components.LoadComponentController
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components.SelectableLabel
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.rowIfNotBlank
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.SizeUtils
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * Details of one tree node shown in the viewer side panel and the file info dialog.
 */
open class FileInfoDetailsBase(val rfsTreeNode: DriverFileRfsTreeNode, parentDisposable: Disposable) : Disposable {
  init {
    // Registering here ties this object, and the loader created with it as parent, to the window's
    // lifetime.
    Disposer.register(parentDisposable, this)
  }

  /**
   * An empty title stands for the basic group; getComponent swaps it for a localized label when
   * tabs are shown.
   */
  open fun getBlocks(): List<FileInfoBlock> = listOf(FileInfoBlock("", createBasicPanel()))

  /**
   * Hook for subclasses to append their own rows after permission and before the directory
   * contents row.
   */
  protected open fun MigPanel.showAdditionalComponents(fileInfo: FileInfo) {}

  private fun createBasicPanel(): MigPanel {
    val panel = MigPanel()
    // An error row comes first and is shown even when the node has no file info, in which case the
    // panel holds only that row.
    showErrorInfo(panel, rfsTreeNode)
    val fileInfo = rfsTreeNode.fileInfo ?: return panel
    panel.row(MessagesBundle.message("file.info.label.name"), SelectableLabel(fileInfo.name))
    panel.row(MessagesBundle.message("file.info.label.path"), SelectableLabel(fileInfo.externalPath))
    panel.row(MessagesBundle.message("file.info.label.type"), SelectableLabel(FileMetaInfoUtils.getPathType(fileInfo.path)))
    // The size, time and permission rows disappear when the value is blank, as it is for a
    // directory's size.
    panel.rowIfNotBlank(MessagesBundle.message("file.info.label.size"), FileMetaInfoUtils.getFileSize(fileInfo))
    panel.rowIfNotBlank(MessagesBundle.message("file.info.label.modification.time"), FileMetaInfoUtils.getFileModificationTime(fileInfo))
    panel.rowIfNotBlank(MessagesBundle.message("file.info.label.permission"), fileInfo.permission?.printString())
    panel.showAdditionalComponents(fileInfo)
    createDirContentsRow(panel, rfsTreeNode)
    return panel
  }

  protected fun showErrorInfo(panel: MigPanel, node: DriverFileRfsTreeNode) {
    // Only a cached ErrorResult gives a row. A missing or successful cache entry adds nothing, and
    // an exception without a message is shown through toString.
    val error = (node.driver.getCachedFileInfo(node.rfsPath) as? ErrorResult)?.exception ?: return
    panel.row(MessagesBundle.message("file.info.label.error"), SelectableLabel(error.message ?: error.toString()))
  }

  protected fun createDirContentsRow(panel: MigPanel, node: DriverFileRfsTreeNode) {
    val fileInfo = node.fileInfo ?: return
    // The contents row needs a DriverBase for estimateInfoForDirectory and appears only for
    // directories.
    val driver = node.driver as? DriverBase ?: return
    if (!fileInfo.isDirectory) return
    val resultLabel = JLabel("")
    val controller = LoadComponentController(node.project, fileInfo, MessagesBundle.message("file.info.label.contents"),
                                             null, this, true) { indicator: ProgressIndicator ->
      val context = RfsEstimateSizeCountContext(indicator)
      driver.estimateInfoForDirectory(fileInfo.path, context)
      resultLabel.text = MessagesBundle.message("file.info.contents.value", context.count, SizeUtils.toString(context.size))
      // The lambda's result tells the controller whether the estimate finished; a canceled run
      // returns false, after the label was already filled with the partial count.
      !context.isCanceled
    }
    panel.row(MessagesBundle.message("file.info.label.contents"), controller.component)
    panel.row("", resultLabel)
  }

  override fun dispose() {}
}

fun FileInfoDetailsBase.getComponent(): JComponent {
  val blocks = getBlocks()
  // A single block is returned without a tab pane around it.
  if (blocks.size == 1) return blocks.first().component
  return JBTabbedPane().apply {
    blocks.forEach { block ->
      addTab(block.title.ifEmpty { MessagesBundle.message("file.info.group.basic") }, block.component)
    }
  }
}

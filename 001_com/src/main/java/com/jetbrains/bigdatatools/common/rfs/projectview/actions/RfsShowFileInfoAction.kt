/*
 * Shows a non-modal dialog with metadata for the single selected remote file. update offers the
 * action only for one non-root node whose file info supports metadata. actionPerformed resolves
 * that node, and showPopup builds the dialog from the blocks of the driver's metaInfoProvider.
 * Blocks can be editable, and OK applies only the modified ones before closing.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.CommonBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBTabbedPane
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.BorderFactory
import javax.swing.JScrollPane

class RfsShowFileInfoAction : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.showFileInfo")) {

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val singleSelectedNode = selectedDriverNode ?: return
      val fileInfo = singleSelectedNode.fileInfo ?: return
      showPopup(fileInfo.name, singleSelectedNode, project)
    }
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val fileInfo = selectedFileInfo
      val isVisible = isSingleDriverSelect &&
                      fileInfo != null &&
                      fileInfo.path?.isRoot != true &&
                      fileInfo.isMetaInfoSupport
      e.presentation.isVisible = isVisible
      e.presentation.isEnabled = isVisible && isLoaded
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  private fun showPopup(name: String, node: DriverFileRfsTreeNode, project: Project) {
    val fileInfo = node.fileInfo ?: return
    RfsConnectionUsageCollector.collectShowFileInfoAction(fileInfo)
    val fileDetailProvider = fileInfo.driver.metaInfoProvider
    val dialogBuilder = DialogBuilder()
    // Registers the dialog for disposal with the project.
    Disposer.register(project, dialogBuilder)
    dialogBuilder.title(MessagesBundle.message("metainfo.title", name))
    val propertiesBlocks = fileDetailProvider.getFileDetails(node, dialogBuilder).getBlocks()

    // One block is shown directly; several become tabs, and a tab whose title is empty gets the
    // basic-group label.
    val component = if (propertiesBlocks.size == 1) {
      propertiesBlocks.first().component
    }
    else {
      JBTabbedPane().apply {
        propertiesBlocks.forEach { propertiesBlock ->
          addTab(propertiesBlock.title.let {
            it.ifEmpty { MessagesBundle.message("file.info.group.basic") }
          }.toString(), propertiesBlock.component)
        }
      }
    }

    JScrollPane(component).also {
      // Height is capped at 600 and width raised to at least 350. For example, a 400x900 preferred
      // size gives a 400x600 scroll pane, so tall content scrolls.
      val minHeight = component.preferredSize.height.coerceAtMost(600)
      val minWidth = component.preferredSize.width.coerceAtLeast(350)

      it.preferredSize = Dimension(minWidth, minHeight)
      it.border = BorderFactory.createEmptyBorder()
    }.also {
      dialogBuilder.setCenterPanel(it)
    }

    // The default actions are replaced by a custom OK that saves edits and the standard cancel.
    dialogBuilder.removeAllActions()
    dialogBuilder.addAction(object : AbstractAction(CommonBundle.getOkButtonText()) {
      override fun actionPerformed(e: ActionEvent?) {
        propertiesBlocks.forEach { block ->
          if (block.isModified?.invoke() == true)
            block.apply?.invoke()
        }
        dialogBuilder.dialogWrapper.close(DialogWrapper.OK_EXIT_CODE)
      }
    })
    dialogBuilder.addCancelAction()

    val driver = fileInfo.driver
    // The size key is per connection group, so dialogs for the same group reuse one remembered
    // size.
    val key = "bdt.file.info.dimension." + driver.connectionData.groupId
    dialogBuilder.setDimensionServiceKey(key)
    dialogBuilder.showNotModal()
  }
}

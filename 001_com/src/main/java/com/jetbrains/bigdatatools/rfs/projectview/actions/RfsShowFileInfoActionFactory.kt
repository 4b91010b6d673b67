/*
 * Shows the metadata of one selected remote file in a documentation-style popup. The action
 * fetches the metadata on a pooled thread and records usage. Back on the UI thread it either
 * reports a failure or shows the pretty-printed metadata as HTML. The action is bound to the
 * shortcut id "QuickJavaDoc".
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.codeInsight.documentation.DocumentationComponent
import com.intellij.codeInsight.documentation.DocumentationManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.rfs.driver.presentableName
import com.jetbrains.bigdatatools.rfs.localcache.RfsFileContentManager
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.util.MessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater

class RfsShowFileInfoActionFactory : RfsProjectPaneActionFactory() {

  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> =
    listOf(RfsShowFileInfoAction(project, pane).also {
      // Reuses the shortcut of the IDE's quick documentation action.
      it.installShortcutId("QuickJavaDoc")
    })

  internal class RfsShowFileInfoAction(private val project: Project, pane: RfsPaneActionsOwner) : RfsProjectPaneAction(pane, MessagesBundle.message("rfs.action.showFileInfo")) {

    override fun getGroupId(): String = "FILE_OPS"

    override fun actionPerformed(e: AnActionEvent) {
      getSelectedFileInfo()?.let { fileInfo ->
        executeOnPooledThread {
          val meta = RfsFileContentManager.getInstance(project).getMeta(fileInfo)
          RfsConnectionUsageCollector.collectShowFileInfoAction(fileInfo, meta)

          // Both the failure report and the popup touch the UI, so they are posted back to the UI
          // thread.
          invokeLater {
            if (meta == null) {
              reportActionFailure("Show file info", "Show file info failed for ${fileInfo.presentableName}.  ")
            }
            else {
              showPopup("<html><body>${meta.prettyPrint()}</body></html>")
            }
          }
        }
      }
    }

    override fun update(e: AnActionEvent) {
      val fileInfo = getSelectedFileInfo()
      // Shown only for a single selected node whose file supports metadata; enabling also waits
      // for the pane to be loaded.
      val isShow = isSingleDriverSelect() && fileInfo != null && fileInfo.isMetaInfoSupport()
      e.presentation.isVisible = isShow
      e.presentation.isEnabled = isShow && isLoaded()
    }

    fun showPopup(message: String) {
      val component = DocumentationComponent(DocumentationManager.getInstance(project))
      val popup: JBPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(component, component)
        .setProject(project).setResizable(true).setMovable(true).setFocusable(true).setRequestFocus(true)
        .setCancelOnClickOutside(true).setModalContext(false)
        .setCancelCallback { Disposer.dispose(component); true }
        .createPopup()
      // Links the component to its popup before content is set and the popup is shown.
      component.setHint(popup)
      component.startWait()
      component.setData(null, message, null, null, null)
      popup.showCenteredInCurrentWindow(project)
    }

  }

}

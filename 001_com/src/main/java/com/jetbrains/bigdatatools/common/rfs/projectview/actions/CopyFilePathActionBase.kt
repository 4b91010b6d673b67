/*
 * Base for tree actions that copy some form of the selected remote file's path to the clipboard.
 * Each subclass supplies getQualifiedName. update shows and enables the action only when
 * isApplicable passes and the preview name is non-null, and stores that name as the QUALIFIED_NAME
 * client property. actionPerformed computes the name again with preview false, logs a usage event,
 * then fills the clipboard.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.ide.actions.CopyPathProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.table.ClipboardUtils
import javax.swing.Icon

abstract class CopyFilePathActionBase(@NlsActions.ActionText text: String,
                                      @NlsActions.ActionDescription description: String? = null,
                                      icon: Icon? = null) :
  RfsProjectPaneActionBase(text, description, icon) {
  init {
    // Writes all three constructor arguments into the template presentation, null description and
    // icon included.
    with(templatePresentation) {
      this.text = text
      this.description = description
      this.icon = icon
    }
  }

  /**
   * @param preview is true when it is just to display in a menu item; false when its user-visible effect depends on the result
   */
  @NlsSafe
  abstract fun getQualifiedName(fileInfo: FileInfo, preview: Boolean): String?

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val fileInfo = selectedFileInfo ?: return
      // A null name stops before the usage event, so nothing is logged when nothing is copied.
      val qualifiedName = getQualifiedName(fileInfo, false) ?: return
      RfsConnectionUsageCollector.collectCopyFilePathAction(fileInfo)
      ClipboardUtils.setStringContent(qualifiedName)
    }
  }

  /**
   * Passes only for a single selected driver node that has file info and sits in a file storage.
   * Monitoring drivers fail, and so does a root path unless the driver shows info for its root.
   */
  protected open fun isApplicable(c: RfsProjectPaneActionContext): Boolean {
    val node = c.selectedDriverNode ?: return false
    val selectedFileInfo = node.fileInfo ?: return false

    if (!c.isSingleDriverSelect)
      return false

    if (!c.isFileStorageNode)
      return false

    if (node.driver is MonitoringDriver)
      return false

    if (selectedFileInfo.path.isRoot && !node.driver.showInfoForRoot)
      return false

    return true
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val fileInfo = selectedFileInfo
      // Hidden and disabled together, so the item neither shows nor can be invoked by shortcut.
      if (fileInfo == null || !isApplicable(this)) {
        e.presentation.isVisible = false
        e.presentation.isEnabled = false
        return
      }

      val qualifiedName = getQualifiedName(fileInfo, true)
      e.presentation.isVisible = qualifiedName != null
      e.presentation.isEnabled = qualifiedName != null
      e.presentation.putClientProperty(CopyPathProvider.QUALIFIED_NAME, qualifiedName)
    }
  }

  /**
   * update runs on a background thread, so getQualifiedName and isApplicable must not need the UI
   * thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /** remove after switching to platform popup */
  @Deprecated("remove after switching to platform popup")
  @NlsSafe
  fun getQualifiedName(dataContext: DataContext): String? {
    // Returns null when the pane has no selected file, otherwise the preview form of the name.
    return withRfsPane(dataContext) {
      val fileInfo = selectedFileInfo ?: return null
      getQualifiedName(fileInfo, true)
    }
  }
}

package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.drivers.fileinfo.ZeppelinFileInfo
import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import javax.swing.Icon

/**
 * A pane action on the notes of a Zeppelin connection.
 */
abstract class ZeppelinPaneAction(pane: RfsPaneActionsOwner, text: String, icon: Icon? = null)
  : RfsProjectPaneAction(pane, text, null, icon) {
  fun isZeppelin(): Boolean = ZeppelinActionsUtil.isZeppelin(pane)

  fun isNotInTrash(): Boolean = ZeppelinActionsUtil.isNotInTrash(pane)

  fun isInTrash(): Boolean = ZeppelinActionsUtil.isInTrash(pane)

  /** The trash folder itself is selected. */
  fun isTrash(): Boolean = isZeppelin() && (getSelectedDriverNode()?.rfsPath as? ZeppelinRfsPath)?.isTrash() == true

  /**
   * Renames or moves the note or folder to [newPath] in the background, after asking whether to replace a note there.
   */
  fun moveWithConfirmation(project: Project, fileInfo: FileInfo, newPath: RfsPath) {
    val driver = fileInfo.driver as? ZeppelinDriver ?: return
    val zeppelinInfo = fileInfo as? ZeppelinFileInfo ?: return
    val target = ZeppelinRfsPath.fromRfsPath(newPath)
    if (target == fileInfo.path) return
    val existing = driver.getFileStatus(target, true).result
    if (existing != null && existing.isFile && Messages.showYesNoDialog(project, ZepMessagesBundle.message("move.overwrite.message", target.serverPath),
                                                                        ZepMessagesBundle.message("action.confirmation"),
                                                                        Messages.getWarningIcon()) != Messages.YES) return
    ProgressManager.getInstance().run(object : Task.Backgroundable(project, ZepMessagesBundle.message("move.task", fileInfo.name), false) {
      override fun run(indicator: ProgressIndicator) {
        try {
          // With overwrite, the note the user agreed to replace goes first, so that one note is left on the path.
          zeppelinInfo.renameAsync(target, existing != null).resultOrThrow().run(indicator)
        }
        catch (t: Throwable) {
          reportActionFailure(templatePresentation.text ?: "", t.message ?: t.toString())
        }
      }
    })
  }
}

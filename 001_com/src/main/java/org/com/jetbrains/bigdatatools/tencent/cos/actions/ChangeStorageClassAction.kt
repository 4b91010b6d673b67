/*
 * Adds a context action that changes the storage class of selected Tencent COS files. update shows
 * the action only when every selected entry is a file served by a TencentCosDriver.
 * actionPerformed asks the user to pick one of the SDK's StorageClass names, then copies each
 * selected file onto its own path with overwrite forced and the chosen class passed as a copy
 * parameter. Both methods build the same pane context from the event's data context.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.InputValidator
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsNameOperatingAction
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsProjectPaneActionContext
import com.qcloud.cos.model.StorageClass
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosDriver
import org.com.jetbrains.bigdatatools.tencent.cos.utils.TencentCosMessagesBundle

class ChangeStorageClassAction : RfsNameOperatingAction(TencentCosMessagesBundle.message("action.change.storage.class")) {

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update is called on a background thread.
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val pane = RfsPaneOwner.DATA_KEY.getData(e.dataContext)
    val project = CommonDataKeys.PROJECT.getData(e.dataContext)
    // Without a pane or a project the action is hidden and does nothing.
    if (pane == null || project == null) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    // The context wraps the pane and project so that getSelectedFileInfos can read the pane's
    // selection.
    val context = object : RfsProjectPaneActionContext {
      override val pane: RfsPaneOwner = pane
      override val project: Project = project
    }
    val project2 = e.project ?: return

    // The names of all StorageClass constants fill the dialog, and the first one is preselected.
    val storageClasses = StorageClass.values().map { it.name }.toTypedArray()
    // A cancelled dialog returns null and ends the action. The validator accepts only text that
    // exactly matches one of the listed names, so an edited entry that matches none cannot close
    // the dialog.
    val selected = Messages.showEditableChooseDialog(TencentCosMessagesBundle.message("action.change.storage.class.msg"),
                                                     TencentCosMessagesBundle.message("action.change.storage.class.title"),
                                                     Messages.getQuestionIcon(),
                                                     storageClasses,
                                                     storageClasses.first(),
                                                     object : InputValidator {
                                                       override fun checkInput(inputString: String?): Boolean {
                                                         return canClose(inputString)
                                                       }

                                                       override fun canClose(inputString: String?): Boolean {
                                                         return storageClasses.contains(inputString)
                                                       }
                                                     }) ?: return

    val fileInfos = context.getSelectedFileInfos()
    // With an empty selection no copies are made.
    if (fileInfos.isEmpty())
      return
    // Every file is copied through its own driver. update lets only COS files through.
    // Overwrite is needed because each file's source and target paths are the same.
    val params = mapOf("FORCE_OVERWRITE" to true, "STORAGE_CLASS" to selected)
    // Each file is copied onto itself so that the new storage class gets applied
    fileInfos.forEach {
      RfsCopyPasteManager.copySingle(project2, it, it.driver, it.path, params, null, false)
    }
  }

  override fun update(e: AnActionEvent) {
    val pane = RfsPaneOwner.DATA_KEY.getData(e.dataContext)
    val project = CommonDataKeys.PROJECT.getData(e.dataContext)
    if (pane == null || project == null) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    val context = object : RfsProjectPaneActionContext {
      override val pane: RfsPaneOwner = pane
      override val project: Project = project
    }

    // An empty selection also hides the action.
    val selectedFileInfo = context.getSelectedFileInfos()
    // Folders or files of other storages in the selection disable the action.
    val isAvailable = selectedFileInfo.isNotEmpty() && selectedFileInfo.all { it.isFile && it.driver is TencentCosDriver }
    e.presentation.isEnabledAndVisible = isAvailable
  }
}

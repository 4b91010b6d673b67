/*
 * Base class for pane actions that ask the user for a name or path before acting on a driver.
 * showUI opens an input dialog that rejects empty input and returns quietly if the dialog is
 * cancelled. It then checks the name against the selected path and driver with
 * RfsFileUtil.checkNewName. It calls the supplied callback with the original path and the entered
 * name only when that check reports Success.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.ui.BdtMessages
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil
import javax.swing.Icon

abstract class RfsNameOperatingAction(pane: RfsPaneActionsOwner,
                                      text: String,
                                      description: String? = null,
                                      icon: Icon? = null) : RfsProjectPaneAction(pane, text, description, icon) {
  companion object {
    const val pathNotEmpty = "Path should not be empty"
    const val PATH_HINT = "Use '/' to create or select directories within driver. Example: testDir/testFile"
  }

  /**
   * isDirectory only affects the name check, so the callback must build the child path itself, as
   * the mkdir action does.
   */
  protected fun showUI(project: Project,
                       driver: Driver,
                       path: RfsPath,
                       isDirectory: Boolean,
                       title: String,
                       label: String,
                       action: (targetPath: RfsPath, name: String) -> Unit) {

    // A null result means the dialog was dismissed, which ends the method without calling action.
    val name = BdtMessages.showInputDialogWithDescription(project, title,
                                                          label, null, "") {
      if (it.isEmpty()) "" + "Path should not be empty" else null
    } ?: return

    // Any result other than Success skips action entirely.
    if (RfsFileUtil.checkNewName(path, driver, name, isDirectory) == RfsFileUtil.Success) {
      action(path, name)
    }
  }
}

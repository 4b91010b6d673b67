/*
 * Supplies a single rename action for Zeppelin notes and folders, bound to the IDE's standard
 * rename shortcut. When it runs, it asks for a new name in a dialog, checks that name with a
 * validator chosen by whether the item is a note or a folder, and builds a new path under the same
 * parent. The move itself is handed to moveWithConfirmation.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.fileinfo.ZeppelinFileInfo
import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.InputValidatorEx
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory
import com.jetbrains.bigdatatools.common.rfs.ui.BdtMessages

class ZeppelinRenameActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    // installShortcutId with IdeActions.ACTION_RENAME makes the usual rename keystroke trigger
    // this action in the pane.
    return listOf(RenameAction(pane, project).also { it.installShortcutId(IdeActions.ACTION_RENAME) })
  }

  class RenameAction(pane: RfsPaneActionsOwner,
                     private val project: Project) : ZeppelinPaneAction(pane, ZepMessagesBundle.message("rfs.action.rename")) {
    override fun actionPerformed(e: AnActionEvent) {
      // A selection that is not a ZeppelinFileInfo ends the action with no message.
      val fileInfo = getSelectedFileInfo() as? ZeppelinFileInfo ?: return
      // Top-level items have no parent, so a root path is used and the renamed item stays at the
      // top level.
      val parent = fileInfo.path.parent ?: ZeppelinRfsPath.createRoot()

      // Notes are checked by the absolute note-name rules and folders by the folder-name rules;
      // both then add the slash check from checkName.
      val fileValidator: InputValidatorEx = when {
        fileInfo.isFile -> object : AbsoluteNoteNameValidator(fileInfo.driver) {
          override fun getErrorText(inputString: String): String? = getShowedError(inputString)
          override fun checkInput(inputString: String): Boolean = getShowedError(inputString) == null
          override fun canClose(inputString: String): Boolean = getError(inputString) == null

          // The prefilled current name shows no error while it is unchanged, but canClose calls
          // getError without this exemption, so closing still runs the full check.
          private fun getShowedError(inputString: String) = if (fileInfo.name == inputString) null else getError(inputString)
          private fun getError(inputString: String): String? {
            // The base validator's message wins; checkName runs only when the base finds nothing
            // wrong.
            return super.getErrorText(inputString) ?: checkName(inputString)
          }
        }
        else -> object : FolderNameValidator(fileInfo.driver) {
          override fun getErrorText(inputString: String): String? = getShowedError(inputString)
          override fun checkInput(inputString: String): Boolean = getShowedError(inputString) == null
          override fun canClose(inputString: String): Boolean = getError(inputString) == null
          private fun getShowedError(inputString: String) = if (fileInfo.name == inputString) null else getError(inputString)
          private fun getError(inputString: String): String? {
            return super.getErrorText(inputString) ?: checkName(inputString)
          }
        }
      }

      // The dialog starts with the current name; a null result means the user cancelled, and the
      // action stops.
      val chosenName = BdtMessages.showInputDialogWithDescription(project,
                                                                  ZepMessagesBundle.message("note.rename.dialog.title",
                                                                                            if (fileInfo.isFile) "note" else "folder"),
                                                                  ZepMessagesBundle.message("note.rename.dialog.label"),
                                                                  ZepMessagesBundle.message("note.rename.dialog.desc"), fileInfo.name,
                                                                  fileValidator) ?: return
      // Folders get a trailing slash and the directory flag: renaming a folder to "b" gives child
      // "b/", while a note renamed to "b" gives child "b".
      val newPath = parent.child(chosenName + if (fileInfo.isDirectory) "/" else "", fileInfo.isDirectory)
      moveWithConfirmation(project, fileInfo, newPath)
    }

    /** Rejects names that contain a slash. */
    fun checkName(inputString: String): String? {
      return when {
        inputString.contains("/") -> ZepMessagesBundle.message("note.name.validation.invalid.slash.in.name")
        else -> null
      }
    }

    /**
     * The action is shown only for a single Zeppelin driver selection outside mounts and trash;
     * isLoaded only controls whether it is enabled, so it appears greyed out until loading ends.
     */
    override fun update(e: AnActionEvent) {
      val enabled = isZeppelin() && !isMount() && isNotInTrash() && isSingleDriverSelect()
      e.presentation.isVisible = enabled
      e.presentation.isEnabled = enabled && isLoaded()
    }
  }
}

/*
 * Adds a pane action that asks for a note name, prefilled with the selected folder's path. It then
 * creates the note in a background task through ZeppelinDriver.createNote, which refreshes the
 * tree afterwards. Failures are reported through reportActionFailure instead of being thrown. The
 * action is visible only for a single selected Zeppelin node outside the trash, and it is enabled
 * only when isLoaded also holds.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.common.rfs.ui.BdtMessages

/**
 * Creates a note in the selected folder (or beside the selected note); the name may hold folders ("a/b/note").
 */
internal class CreateAction(pane: RfsPaneActionsOwner, private val project: Project)
  : ZeppelinPaneAction(pane, ZepMessagesBundle.message("rfs.action.create.note"), AllIcons.General.Add) {
  override fun getGroupId(): String = "ZEPPELIN_CREATE"

  override fun actionPerformed(e: AnActionEvent) {
    val node = getSelectedDriverNode() ?: return
    val driver = node.driver as? ZeppelinDriver ?: return
    val selected = ZeppelinRfsPath.fromRfsPath(node.rfsPath)
    // When a note is selected, the new note goes into that note's folder. A note with no parent
    // has the root as its folder.
    val folder = if (selected.isDirectory) selected else selected.parent ?: ZeppelinRfsPath.createRoot()
    // Example: a folder whose serverPath is "/a/b" gives the prefix "a/b/", so the user only types
    // the note's name. The root gives "".
    val prefix = if (folder.isRoot) "" else folder.serverPath.removePrefix("/") + "/"
    val name = BdtMessages.showInputDialogWithDescription(project, ZepMessagesBundle.message("note.create.dialog.title"),
                                                          ZepMessagesBundle.message("note.create.dialog.label"), null, prefix,
                                                          AbsoluteNoteNameValidator(driver)) ?: return
    // The server call runs off the UI thread, and the task cannot be cancelled.
    ProgressManager.getInstance().run(object : Task.Backgroundable(project, ZepMessagesBundle.message("note.create.task", name), false) {
      override fun run(indicator: ProgressIndicator) {
        try {
          // The typed name is read as a whole path from the root, not relative to the folder. It
          // is the prefilled prefix that places the note in the folder.
          driver.createNote(ZeppelinRfsPath.createFromPath(name))
        }
        catch (t: Throwable) {
          reportActionFailure(templatePresentation.text ?: "", t.message ?: t.toString())
        }
      }
    })
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = isZeppelin() && isNotInTrash() && isSingleDriverSelect()
    // The action is never enabled while it is hidden.
    e.presentation.isEnabled = e.presentation.isVisible && isLoaded()
  }

}

/*
 * The three providers share one clipboard held in the companion object, so it is common to every
 * pane of the application. Cut or copy records the selected files with a cut flag. Paste runs the
 * copy or move in a cancellable background task into the directory of the selected node.
 */
package com.jetbrains.bigdatatools.common.rfs.copypaste

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.progress.runBackgroundableTask
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle

/**
 * Cut, copy and paste of files in a pane. The copied files are kept for all panes of the application,
 * so files copied in one connection can be pasted into another.
 */
class RfsCopyPasteSupport(private val owner: RfsPaneOwner) {
  private class Clipboard(val files: List<FileInfo>, val isCut: Boolean)

  companion object {
    /**
     * The enabled checks run on a background thread (BGT), so the field is volatile to make writes
     * from the actions visible there.
     */
    @Volatile
    private var clipboard: Clipboard? = null
  }

  /**
   * Mount nodes, and nodes without file info, are left out.
   */
  private fun selectedFiles(): List<FileInfo> =
    owner.selectedDriverNodes.filter { !it.isMount }.mapNotNull { it.fileInfo }

  val cutProvider: CutProvider = object : CutProvider {
    override fun performCut(dataContext: DataContext) {
      // Only files marked isMoveSupport are kept; cut is enabled when at least one selected file
      // has that mark.
      clipboard = Clipboard(selectedFiles().filter { it.isMoveSupport }, true)
    }

    override fun isCutEnabled(dataContext: DataContext): Boolean = selectedFiles().any { it.isMoveSupport }

    override fun isCutVisible(dataContext: DataContext): Boolean = true

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }

  val copyProvider: CopyProvider = object : CopyProvider {
    override fun performCopy(dataContext: DataContext) {
      clipboard = Clipboard(selectedFiles().filter { it.isCopySupport }, false)
    }

    override fun isCopyEnabled(dataContext: DataContext): Boolean = selectedFiles().any { it.isCopySupport }

    override fun isCopyVisible(dataContext: DataContext): Boolean = true

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }

  val pasteProvider: PasteProvider = object : PasteProvider {
    override fun performPaste(dataContext: DataContext) {
      val content = clipboard ?: return
      val node = owner.selectedDriverNode ?: return
      // A selected file pastes into its parent directory; a file with no parent cancels the paste.
      val targetDir = if (node.rfsPath.isDirectory) node.rfsPath else node.rfsPath.parent ?: return
      val driver = node.driver
      val title = MessagesBundle.message(if (content.isCut) "rfs.move.dialog.title" else "rfs.copy.dialog.title")
      // A cut clipboard is cleared before the move starts, so a second paste cannot move the same
      // files again; a copy can be pasted any number of times.
      if (content.isCut) clipboard = null
      runBackgroundableTask(title, owner.project, true) { indicator ->
        val errors = RfsCopyPasteManager.copyMove(owner.project, content.files, driver, targetDir, content.isCut, null, emptyMap(),
                                                  RfsCopyMoveContext(owner.project, indicator))
        // Each returned error is shown as its own notification under the dialog title.
        errors.forEach { (_, t) -> RfsNotificationUtils.notifyException(t, title) }
      }
    }

    // Paste needs a non-empty clipboard and a selected node; the target directory is not checked
    // here.
    override fun isPastePossible(dataContext: DataContext): Boolean = clipboard?.files?.isNotEmpty() == true && owner.selectedDriverNode != null

    override fun isPasteEnabled(dataContext: DataContext): Boolean = isPastePossible(dataContext)

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }
}

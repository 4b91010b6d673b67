/*
 * Reveals the local file behind the selected pane node in the OS file manager. actionPerformed
 * checks the external path, records usage, then opens a directory, a file, or the parent folder of
 * a dangling symbolic link. update shows the action only for a single local-driver selection.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.File
import java.lang.reflect.Method
import java.nio.file.Files

class RfsShowInFileManagerAction : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.showInFileManager")) {
  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val fileInfo = selectedFileInfo ?: return

      val file = File(fileInfo.externalPath)
      // File.exists follows links, so a dangling link reports false; this separate check keeps
      // such entries from being rejected.
      val isSymLinkExists = Files.isSymbolicLink(file.toPath())
      if (!file.exists() && !isSymLinkExists)
        return

      // Usage is recorded only once the path is known to exist or to be a link.
      RfsConnectionUsageCollector.collectShowInFileManagerAction(fileInfo)

      // if file does not exist but is a link we open a parent folder with selected dead link
      if (!file.exists())
        doOpenNonExistingSymLink(file.parentFile, file)
      else if (file.isDirectory)
        RevealFileAction.openDirectory(file)
      else
        RevealFileAction.openFile(file)
    }
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val isVisible = isSingleDriverSelect && isLocalDiver

      e.presentation.isVisible = isVisible
      // A hidden action is never enabled, and a visible one stays disabled until the pane reports
      // isLoaded.
      e.presentation.isEnabled = isVisible && isLoaded
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  // Calls the private RevealFileAction.doOpen via reflection; falls back to opening the parent folder
  private fun doOpenNonExistingSymLink(parentFile: File, dstDestination: File) {
    try {
      val aClass = RevealFileAction::class.java
      val doOpenMethod: Method = aClass.getDeclaredMethod("doOpen", File::class.java, File::class.java)
      try {
        doOpenMethod.isAccessible = true
        doOpenMethod.invoke(null, parentFile, dstDestination)
      }
      finally {
        // Resetting in finally restores the flag even when invoke throws.
        doOpenMethod.isAccessible = false
      }
    }
    catch (e: Exception) {
      // Any reflection failure, including a missing method, falls back to opening the parent
      // folder without selecting the link.
      RevealFileAction.openDirectory(parentFile)
    }
  }
}

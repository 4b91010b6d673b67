/*
 * Pastes transferred nodes into the single directory selected in an IDE view. Both availability
 * checks go through canPaste. performPaste turns that directory into a driver, reads the status of
 * the driver's root and hands it, with the project, to processTransferable.
 */
package com.jetbrains.bigdatatools.rfs.projectview.cutcopypaste

import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDirectory
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil

class RfsExternalPasteProvider : PasteProvider {
  override fun isPastePossible(dataContext: DataContext): Boolean = canPaste(dataContext)

  override fun performPaste(dataContext: DataContext) {
    val destDir = getDestination(dataContext)?.virtualFile ?: return
    val destIoFile = RfsFileUtil.convertToIOFile(destDir)
    // If there is no root status, the paste stops here, before the try, so no refresh runs.
    val parentInfo = DriverUtil.createUtilDriver(destIoFile).let {
      it.getFileStatus(it.root)
    } ?: return
    try {
      val project = dataContext.getData(CommonDataKeys.PROJECT) as? Project ?: return
      processTransferable(project, parentInfo)
    }
    finally {
      // This runs even when the project is missing or processTransferable throws, and the refresh
      // is synchronous.
      LocalFileSystem.getInstance().refresh(false)
    }
  }

  override fun isPasteEnabled(dataContext: DataContext): Boolean = canPaste(dataContext)

  private fun getDestination(dataContext: DataContext): PsiDirectory? {
    dataContext.getData(LangDataKeys.IDE_VIEW)?.directories?.let {
      // Zero or several selected directories give no destination, which disables pasting.
      return if (it.size == 1) it[0] else null
    }
    return null
  }

  private fun canPaste(dataContext: DataContext): Boolean {
    return getTransferableDescriptor() != null && getDestination(dataContext) != null
  }
}

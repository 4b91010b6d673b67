package com.jetbrains.bigdatatools.common.ui.chooser

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

object FileChooserUtil {
  /** One local file chosen in the file chooser, starting at the previous path when it exists; null on cancel. */
  fun selectSingleFile(project: Project?, prevSelectedPath: String?, title: String): VirtualFile? {
    val toSelect = prevSelectedPath?.takeIf { it.isNotBlank() }?.let { LocalFileSystem.getInstance().findFileByPath(it) }
    return FileChooser.chooseFile(FileChooserDescriptorFactory.createSingleFileDescriptor().withTitle(title), project, toSelect)
  }
}

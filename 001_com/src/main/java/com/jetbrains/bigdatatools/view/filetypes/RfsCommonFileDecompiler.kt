/*
 * Supplies text for a binary file by turning its local path into file info and reading that
 * content through a content manager of one of the open projects. If the file info cannot be built,
 * or no manager returns content, the text is empty.
 */
package com.jetbrains.bigdatatools.view.filetypes

import com.intellij.openapi.fileTypes.BinaryFileDecompiler
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriverManager
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsFileContentManager
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil

class RfsCommonFileDecompiler : BinaryFileDecompiler {
  override fun decompile(file: VirtualFile): CharSequence {
    val fileInfo = try {
      LocalDriverManager.getInstance().createFileInfo(RfsFileUtil.convertToIOFile(file))
    }
    catch (e: Exception) {
      // Any failure to build the file info gives empty text instead of propagating the exception.
      return ""
    }

    val contentManagers = ProjectManager.getInstance().openProjects.map { RfsFileContentManager.getInstance(it) }
    // Prefer a project whose cache already holds this file's content
    val mostAppropriate = contentManagers.firstOrNull { it.hasCachedContent(fileInfo) }
    if (mostAppropriate != null)
      return mostAppropriate.getContentString(fileInfo) ?: ""

    // Falls back to the first open project's manager; with no open projects, or a null content
    // string, the result is empty.
    return contentManagers.firstOrNull()?.getContentString(fileInfo) ?: ""
  }
}

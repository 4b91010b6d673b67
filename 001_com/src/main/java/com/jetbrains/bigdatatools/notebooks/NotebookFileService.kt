/*
 * Lets registered extensions map a virtual file to an optional config id; getAll returns every
 * implementation registered under the notebook extension point.
 */
package com.jetbrains.bigdatatools.notebooks

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile

interface NotebookFileService {
  companion object {
    private val EP_NAME = ExtensionPointName<NotebookFileService>("com.intellij.bigdatatools.notebook.fileService")

    fun getAll(): List<NotebookFileService> = EP_NAME.extensionList
  }

  fun getConfigId(file: VirtualFile): String?
}

/*
 * Lets plugins registered under one extension point map a notebook file to a config id; getAll
 * returns every registered implementation.
 */
package com.jetbrains.bigdatatools.common.notebooks

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile

/**
 * Service to get notebook's config id
 */
interface NotebookFileService {
  /**
   * A null result means this implementation gives no config id for the file.
   */
  fun getConfigId(file: VirtualFile): String?

  companion object {
    private val EP_NAME = ExtensionPointName.create<NotebookFileService>("com.intellij.bigdatatools.notebook.fileService")

    fun getAll(): List<NotebookFileService> = EP_NAME.extensionList
  }
}

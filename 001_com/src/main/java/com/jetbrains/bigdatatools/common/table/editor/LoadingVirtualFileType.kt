/*
 * Describes the file type given to loading placeholders: binary, read-only, with no charset, and
 * shown with the icon the registry assigns to the underlying file name.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

class LoadingVirtualFileType(private val underlyingName : String) : FileType {
  override fun getName(): String = "Loading content type"

  override fun getDescription(): String = ""

  override fun getDefaultExtension(): String = ".loading_"

  /**
   * The icon is found by name alone, so a placeholder for data.csv shows whatever icon the
   * registry maps to that name.
   */
  override fun getIcon(): Icon? = FileTypeRegistry.getInstance().getFileTypeByFileName(underlyingName).icon

  override fun isBinary(): Boolean = true

  override fun isReadOnly(): Boolean = true

  override fun getCharset(file: VirtualFile, content: ByteArray?): String? = null
}

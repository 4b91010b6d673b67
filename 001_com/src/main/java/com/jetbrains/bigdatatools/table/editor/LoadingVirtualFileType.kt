package com.jetbrains.bigdatatools.table.editor

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

/**
 * Placeholder file type for a file whose content is still loading.
 * The icon is taken from the file type that matches the underlying file name.
 */
class LoadingVirtualFileType(private val underlyingName: String) : FileType {
  override fun getName(): String {
    return "Loading content type"
  }

  override fun getDescription(): String {
    return ""
  }

  override fun getDefaultExtension(): String {
    return ".loading_"
  }

  /**
   * The lookup runs on every call, so the icon tracks the current file type registrations.
   */
  override fun getIcon(): Icon? {
    val fileTypeByFileName = FileTypeRegistry.getInstance().getFileTypeByFileName(underlyingName)
    return fileTypeByFileName.icon
  }

  /**
   * Binary and read-only, so the placeholder is never opened as editable text.
   */
  override fun isBinary(): Boolean {
    return true
  }

  override fun isReadOnly(): Boolean {
    return true
  }

  /**
   * No charset, since a loading placeholder has no text content.
   */
  override fun getCharset(file: VirtualFile, content: ByteArray?): String? {
    return null
  }
}

/*
 * Base for file types that are always treated as binary and always report UTF8 as their charset,
 * whatever the content.
 */
package com.jetbrains.bigdatatools.view.filetypes

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile

abstract class RfsSupportedFileType : FileType {
  override fun isBinary(): Boolean = true

  override fun getCharset(file: VirtualFile, content: ByteArray): String? {
    return "UTF8"
  }
}

/*
 * Keeps an in-memory LightVirtualFile mirroring a cached VirtualFile, with the same name and file
 * type. It copies the driver id and path user data from the cached file only when they are
 * present. Construction loads the cached bytes as both binary content and originalText.
 * updatedStored writes new text into the cached file's document and saves it, keeping that
 * document read-only outside the write.
 */
package com.jetbrains.bigdatatools.common.editor.decorator.file

import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.bigdatatools.rfs.util.RfsFileUtil

/***The file takes data from a cache and synchronizes them by order.
 * expects: driverId, path in user data can be available from the outside
 * cachedFile can be local /nonlocal**/
class RfsInMemoryFile(val cachedFile: VirtualFile) : LightVirtualFile(cachedFile.name, cachedFile.fileType, "") {
  /**
   * Decoded as UTF-8 from the cached bytes, then replaced by each text successfully stored through
   * updatedStored.
   */
  var originalText: String

  init {
    val savedDriverId = RfsFileUtil.getDriverId(cachedFile)
    val savedPath = RfsFileUtil.getPath(cachedFile)

    if (savedPath != null)
      RfsFileUtil.setPath(this, savedPath)

    if (savedDriverId != null)
      RfsFileUtil.setDriverId(this, savedDriverId)

    cachedFile.contentsToByteArray().apply {
      setBinaryContent(this)
      originalText = decodeToString()
    }
  }

  fun updatedStored(savedText: String) {
    invokeAndWaitIfNeeded {
      // Turns "\r\n" and "\r" into "\n", as documents require; "a\r\nb" becomes "a\nb".
      val newText = StringUtil.convertLineSeparators(savedText)

      // When the cached file has no document, nothing changes, including originalText.
      val document = FileDocumentManager.getInstance().getDocument(cachedFile) ?: return@invokeAndWaitIfNeeded
      // The document is unlocked only for this write, and finally restores read-only even if
      // setText or saving throws.
      try {
        document.setReadOnly(false)
        runWriteAction {
          document.setText(newText)
        }
        FileDocumentManager.getInstance().saveDocument(document)
        // Set only after the save returns, so a failing write leaves the previous text.
        originalText = newText
      }
      finally {
        document.setReadOnly(true)
      }
    }
  }
}

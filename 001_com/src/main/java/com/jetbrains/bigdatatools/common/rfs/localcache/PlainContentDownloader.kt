/*
 * Downloads one slice of a file by page into a storage-manager file and wraps it as CachedContent.
 * The page size depends on whether the file name marks a structured file. Any failed read or write
 * clears that page before the error propagates. Subclasses reuse createCacheContent.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

import com.jetbrains.bigdatatools.common.data.StructuredFilesUtil
import com.jetbrains.bigdatatools.common.rfs.client.SchemaInfoPart
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.io.RfsIoUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import kotlin.math.min

open class PlainContentDownloader : ContentDownloader() {
  override fun accept(fileInfo: FileInfo): Boolean {
    return fileInfo.length != -1L
  }

  override fun extractMeta(fileInfo: FileInfo, tempFile: File?): MetaInfo {
    return SimpleMetaInfo(emptyList<SchemaInfoPart>())
  }

  override fun download(fileInfo: FileInfo,
                        storageManager: RfsDownloadedStorageManager,
                        pageNum: Long,
                        withMeta: Boolean,
                        allowEmpty: Boolean): CachedContent {
    // Example: for a structured 100000-byte file on page 1, position is 65535 and length is
    // min(34465, 65535) = 34465. Page 2 gives -31070, which throws unless allowEmpty is set.
    val limit = if (StructuredFilesUtil.isStructuredFile(fileInfo.name)) ContentDownloader.PAGE else ContentDownloader.SINGLE_FILE_LIMIT
    val position = limit * pageNum
    val length = min(fileInfo.length - position, limit)
    if (length <= 0 && !allowEmpty) {
      throw Exception(MessagesBundle.message("rfs.file.view.is.empty.content", fileInfo.externalPath))
    }

    val tempFile = storageManager.touch(this, fileInfo, pageNum)
    val readResult = with(RfsIoUtils) { fileInfo.read(position, length.toInt()) }
    // On a null result, the page that touch just created is cleared before resultOrThrow is
    // called, so no empty page file is left behind.
    if (readResult.result == null) {
      storageManager.clearPage(this, fileInfo, pageNum)
    }
    val byteBuffer = readResult.resultOrThrow()
    try {
      writeToFile(tempFile, byteBuffer)
    }
    catch (e: IOException) {
      storageManager.clearPage(this, fileInfo, pageNum)
      throw e
    }
    return createCacheContent(withMeta, fileInfo, tempFile)
  }

  /**
   * Meta is extracted from the written temp file only when requested, and the file's modification
   * time is stored with the content.
   */
  protected fun createCacheContent(withMeta: Boolean, fileInfo: FileInfo, tempFile: File): CachedContent {
    val meta = if (withMeta) extractMeta(fileInfo, tempFile) else null
    return CachedContent(meta, tempFile, fileInfo.modificationTime)
  }

  private fun writeToFile(file: File, buffer: ByteBuffer, append: Boolean = false) {
    // An empty buffer or a missing file leaves the file as it is; an IOException is passed to the caller.
    if (buffer.remaining() == 0) return
    if (!file.exists())
      return

    // Mode "rwd" writes content updates synchronously to the device. Without append, writing
    // starts at offset 0.
    RandomAccessFile(file, "rwd").use {
      if (append) it.channel.position(file.length())
      it.channel.write(buffer)
    }
  }
}

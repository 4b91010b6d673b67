/*
 * Serves as the fallback downloader: it accepts every file and copies one chunk of it into a cache
 * file supplied by the storage manager. It can also attach an HTML summary as metadata. Structured
 * files are read in 65535-byte pages, and other files in 10485760-byte chunks. Subclasses can
 * reuse the summary through defaultData.
 */
package com.jetbrains.bigdatatools.rfs.localcache

import com.jetbrains.bigdatatools.data.StructuredFilesUtil
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.rfs.driver.read
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer

open class PlainContentDownloader : ContentDownloader() {
  /**
   * Renders permissions as three characters; for example, a file that is readable and writable but
   * not executable gives "rw-".
   */
  private fun printString(permission: FilePermission): StringBuilder {
    return StringBuilder(3)
      .append(if (permission.readable) "r" else "-")
      .append(if (permission.writeable) "w" else "-")
      .append(if (permission.executable) "e" else "-")
  }

  override fun accept(fileInfo: FileInfo): Boolean = true


  override fun extractMeta(fileInfo: FileInfo, tempFile: File?): MetaInfo? {
    val fileData = defaultData(fileInfo)

    return SimpleMetaInfo(fileData, emptyList())
  }

  /**
   * The permissions item is left out when the file reports no permission.
   */
  protected fun defaultData(fileInfo: FileInfo): String = """
              | <div>
              |   <h4>${fileInfo.name}</h4>
              |   <div>${fileInfo.externalPath}</div>
              |   
              |   <ul>
              |       <li>Length: ${fileInfo.length} bytes</li>
              |       ${fileInfo.permission?.let { "<li>Permissions: ${printString(it)}</li>" } ?: ""}
              |       <li>From: ${fileInfo.driver.presentableName}</li>
              |   </ul>
              | </div>
          """.trimMargin()

  override fun download(fileInfo: FileInfo, storageManager: RfsDownloadedStorageManager, pageNum: Long, withMeta: Boolean, allowEmpty: Boolean): CachedContent? {
    val chunkSize = if (StructuredFilesUtil.isStructuredFile(fileInfo.name)) ContentDownloader.PAGE else ContentDownloader.SINGLE_FILE_LIMIT
    val offset = pageNum * chunkSize
    // Example: for a 100000-byte structured file, page 1 has offset 65535 and length min(34465,
    // 65535) = 34465; page 2 gives a negative length.
    val length = minOf(fileInfo.length - offset, chunkSize)

    // A page at or past the end of the file yields null unless the caller allows empty content.
    if (length <= 0 && !allowEmpty)
      return null
    val tempFile = storageManager.touch(fileInfo, pageNum)

    // If the remote read returns null, no CachedContent is produced.
    val buffer = read(fileInfo, offset, length.toInt()) ?: return null
    tempFile.writeToFile(buffer)

    // The timestamp is the remote file's modification time, not the download time.
    return CachedContent(if (withMeta) extractMeta(fileInfo, tempFile) else null, tempFile, fileInfo.modificationTime)
  }

  private fun File.writeToFile(buffer: ByteBuffer, append: Boolean = false) {
    // An empty buffer writes nothing.
    if (buffer.remaining() == 0)
      return

    try {
      if (!exists()) return

     // "rwd" makes each content write go synchronously to the storage device.
     RandomAccessFile(this, "rwd").use {
        // With append, writing starts at the current end; otherwise the channel begins at position
        // 0 and overwrites.
        if (append) {
          it.channel.position(this.length())
        }
        it.channel.write(buffer)
      }
    }
    catch (ignored: IOException) {
    }
  }
}

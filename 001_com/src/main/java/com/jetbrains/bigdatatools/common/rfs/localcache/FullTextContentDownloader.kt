/*
 * Handles files whose reported length is -1 by reading the whole content in one call instead of by
 * pages. The bytes go to the storage manager's page-0 file, and the result is built through the
 * inherited createCacheContent.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.io.RfsIoUtils

open class FullTextContentDownloader : PlainContentDownloader() {
  override fun accept(fileInfo: FileInfo): Boolean {
    return fileInfo.length == -1L
  }

  override fun download(fileInfo: FileInfo,
                        storageManager: RfsDownloadedStorageManager,
                        pageNum: Long,
                        withMeta: Boolean,
                        allowEmpty: Boolean): CachedContent {
    // pageNum is ignored here, and a failed read throws before any local file is touched.
    val content = with(RfsIoUtils) { fileInfo.readFully() }.resultOrThrow()
    val tempFile = storageManager.touch(this, fileInfo, 0)
    tempFile.writeBytes(content)
    return createCacheContent(withMeta, fileInfo, tempFile)
  }
}

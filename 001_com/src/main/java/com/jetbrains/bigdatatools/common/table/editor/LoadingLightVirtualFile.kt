/*
 * Provides a placeholder virtual file for content that is still loading, optionally tied to a
 * remote file description. Equality is decided by that file's path, name, kind and driver id
 * rather than by object identity. The path comes from the remote file's external path when there
 * is one. The URL points at a locally downloaded copy whenever the download storage service
 * reports one.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.FileType
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsDownloadedStorageManager

class LoadingLightVirtualFile(name: String,
                              val underlyingFile: FileInfo?
) :
  LightVirtualFile(name) {
  override fun equals(other: Any?): Boolean {
    // Without an underlying file on either side, equality falls back to comparing names.
    return (other is LoadingLightVirtualFile
            && (underlyingFile != null && other.underlyingFile != null
            && other.underlyingFile.lightEquals(underlyingFile)
            || underlyingFile == null && other.underlyingFile == null && name == other.name))
  }

  override fun hashCode(): Int {
    // All placeholders without an underlying file hash to 0.
    return underlyingFile?.hashCode() ?: 0
  }

  override fun getFileType(): FileType {
    return LoadingVirtualFileType(name)
  }

  private fun FileInfo.lightEquals(o: FileInfo): Boolean {
    return path == o.path && name == o.name && isDirectory == o.isDirectory && isFile == o.isFile && driver.externalId == o.driver.externalId
  }

  override fun getPath(): String {
    underlyingFile?.externalPath?.let { return it }
    return name
  }

  override fun getUrl(): String {
    val downloadedFile = underlyingFile
                         ?: return super.getUrl()

    val downloadedPath = service<RfsDownloadedStorageManager>().getDownloadedPath(downloadedFile)
    if (downloadedPath != null) {
      return "file://$downloadedPath"
    }
    return super.getUrl()
  }

}

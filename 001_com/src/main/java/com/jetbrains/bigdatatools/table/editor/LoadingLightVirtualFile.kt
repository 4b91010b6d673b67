/*
 * Light in-memory file standing for a remote FileInfo whose content is still loading. Two such
 * files are equal when path, name, directory and file flags, and driver externalId all match. The
 * file type is a loading placeholder built from the name. The URL points at a downloaded local
 * copy when one exists.
 */
package com.jetbrains.bigdatatools.table.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.localcache.RfsDownloadedStorageManager

class LoadingLightVirtualFile(name: String, val underlyingFile: FileInfo) : LightVirtualFile(name) {
  override fun equals(other: Any?): Boolean {
    // Only the listed FileInfo fields are compared, not the whole object, so two FileInfo
    // instances describing the same remote entry count as equal.
    return other is LoadingLightVirtualFile && lightEquals(other.underlyingFile, underlyingFile)
  }

  override fun hashCode(): Int {
    return underlyingFile.hashCode()
  }


  override fun getFileType(): FileType {
    // A new placeholder type is built on each call, and it takes its icon from the type matching
    // this name.
    return LoadingVirtualFileType(name)
  }

  private fun lightEquals(other: FileInfo, file: FileInfo): Boolean {
    return (other.path == file.path && other.name == file.name && other.isDirectory == file.isDirectory
            && other.isFile == file.isFile && other.driver.externalId == file.driver.externalId)
  }

  override fun getUrl(): String {
    val manager = ApplicationManager.getApplication().getService(RfsDownloadedStorageManager::class.java)
    val downloadedPath = manager.getDownloadedPath(underlyingFile)
    if (downloadedPath != null)
      return "file://$downloadedPath"

    return super.getUrl()
  }
}

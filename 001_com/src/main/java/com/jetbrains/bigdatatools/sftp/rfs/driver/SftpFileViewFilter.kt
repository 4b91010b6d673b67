/*
 * Blocks opening of SFTP files judged too heavy to view: files with a binary table extension, and
 * extensionless files whose leading bytes form a structured-file BOM. A non-null return is the
 * error text to show; null lets the file open.
 */
package com.jetbrains.bigdatatools.sftp.rfs.driver

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.jetbrains.bigdatatools.common.data.StructuredFilesUtil
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsFileContentManager
import com.jetbrains.bigdatatools.common.rfs.view.RfsFileViewFilter
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle

class SftpFileViewFilter(private val project: Project) : RfsFileViewFilter {
  override fun filterOpen(fileInfo: FileInfo): String? {
    val extension = FileUtilRt.getExtension(fileInfo.name)
    // Thanks to short-circuiting, the BOM is fetched only for SftpFileInfo files that have no
    // extension.
    val filterBigFile = fileInfo is SftpFileInfo &&
                        (StructuredFilesUtil.isBinaryTableExtension(extension) ||
                         extension.isEmpty() && StructuredFilesUtil.isStructuredFileBom(
                           RfsFileContentManager.getInstance(project).getBomLight(fileInfo), project))
    return if (filterBigFile) SftpMessagesBundle.message("file.view.filtering.open.error.text") else null
  }
}

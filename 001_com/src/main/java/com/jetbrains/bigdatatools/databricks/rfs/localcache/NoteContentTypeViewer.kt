/*
 * Matches paths in the Workspace branch of the wrapped Databricks tree, so their content opens as
 * notes. It names the local file with the note file type's default extension.
 */
package com.jetbrains.bigdatatools.databricks.rfs.localcache

import com.intellij.bigdatatools.zeppelin.inote.file.INoteFileType
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.view.GeneralContentTypeViewerBase
import com.jetbrains.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo

class NoteContentTypeViewer : GeneralContentTypeViewerBase() {
  override fun accept(driver: Driver, rfsPath: RfsPath): Boolean {
    // A path with no elements returns false here.
    val head = rfsPath.elements.firstOrNull() ?: return false
    return head == DatabricksWrapFileInfo.WORKSPACE_PREFIX
  }

  /**
   * The default extension is appended after a dot to the full original name, even if the name
   * already has an extension.
   */
  override fun getFileName(fileInfo: FileInfo): String = "${fileInfo.name}.${INoteFileType.getDefaultExtension()}"
}

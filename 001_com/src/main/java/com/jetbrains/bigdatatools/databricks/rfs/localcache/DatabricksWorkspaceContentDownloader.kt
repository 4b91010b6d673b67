/*
 * Serves Databricks workspace entries for full-text content download and picks the extension the
 * cached local copy gets.
 */
package com.jetbrains.bigdatatools.databricks.rfs.localcache

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.localcache.FullTextContentDownloader
import com.jetbrains.bigdatatools.databricks.model.ObjectType
import com.jetbrains.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.jetbrains.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo

class DatabricksWorkspaceContentDownloader : FullTextContentDownloader() {
  override fun accept(fileInfo: FileInfo): Boolean {
    // Checks the info returned by DbRfsUtils.getOriginInfo, not the passed-in one, so wrapped
    // infos are judged by their underlying type.
    val originInfo = DbRfsUtils.getOriginInfo(fileInfo)
    return originInfo is DatabricksWorkspaceFileInfo
  }

  override fun contentExtension(fileInfo: FileInfo): String {
    val originInfo = DbRfsUtils.getOriginInfo(fileInfo)
    // Only notebooks get "inote", and every other workspace object gets an empty extension.
    return if (originInfo is DatabricksWorkspaceFileInfo && originInfo.info.objectType == ObjectType.NOTEBOOK)
      "inote"
    else
      ""
  }
}

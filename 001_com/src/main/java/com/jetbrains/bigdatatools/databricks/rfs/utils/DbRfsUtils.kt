package com.jetbrains.bigdatatools.databricks.rfs.utils

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo

object DbRfsUtils {
  /**
   * The DBFS or workspace file info behind a file of the Databricks tree; any other info is its own origin.
   */
  fun getOriginInfo(fileInfo: FileInfo): FileInfo = (fileInfo as? DatabricksWrapFileInfo)?.sourceFileInfo ?: fileInfo
}

/*
 * Lists the library source kinds, each with the scheme prefix used in stored path strings, a menu
 * title and an icon. CUSTOM has an empty scheme and the default icon.
 */
package com.jetbrains.bigdatatools.databricks.ui.chooser

import com.intellij.icons.AllIcons

import icons.BigdatatoolsDatabricksIcons

import javax.swing.Icon

import org.jetbrains.hdfsplugin.icons.Icons

enum class FileType(val scheme: String,
                         val title: String,
                         val icon: Icon = AllIcons.FileTypes.Custom) {
  UPLOAD("upload://", "Upload"),
  DBFS("dbfs:", "DBFS", BigdatatoolsDatabricksIcons.Databricks),
  S3("s3:/", "S3", Icons.S3_ICON),
  PYPI("pypi://", "PyPi", BigdatatoolsDatabricksIcons.Python),
  MAVEN("maven://", "Maven", BigdatatoolsDatabricksIcons.Maven),
  CRAN("cran://", "Cran", BigdatatoolsDatabricksIcons.RPackages),
  CUSTOM("", "Custom");

  companion object {
    /**
     * CUSTOM is left out of this list.
     */
    val supportedTypes = listOf(UPLOAD, DBFS, S3, PYPI, MAVEN, CRAN)
  }
}

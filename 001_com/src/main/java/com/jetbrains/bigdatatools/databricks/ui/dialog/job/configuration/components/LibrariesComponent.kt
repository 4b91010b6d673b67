/*
 * Shows a job's libraries as FilePath entries in a LibrariesSelector and reads them back as
 * Library objects. Each Library is classified by which field is set: maven, pypi and cran are
 * checked first. A jar, egg or whl starting with "s3:/" counts as S3, any other non-empty one as
 * DBFS, and anything else as CUSTOM. The path is the artifact location for file types, or the
 * package spec serialized to JSON. value passes the selector's current files to
 * LibraryUtils.getLibrariesByPaths.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.Library
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.ui.chooser.FilePath
import com.jetbrains.bigdatatools.databricks.ui.chooser.FileType
import com.jetbrains.bigdatatools.databricks.ui.chooser.LibrariesSelector
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

class LibrariesComponent(panel: MigPanel,
                         project: Project,
                         driver: DatabricksDriver,
                         default: List<Library>) : UiComponent {
  private val librariesSelector = LibrariesSelector(project, driver).apply {
    files = default.map { library ->
      val fileType = when {
        library.maven != null -> FileType.MAVEN
        library.pypi != null -> FileType.PYPI
        library.cran != null -> FileType.CRAN
        (library.jar ?: library.egg ?: library.whl)?.startsWith("s3:/") == true -> FileType.S3
        (library.jar ?: library.egg ?: library.whl)?.isNotEmpty() == true -> FileType.DBFS
        else -> FileType.CUSTOM
      }

      // The classification above never yields UPLOAD. It is listed because the when expression
      // must cover every FileType.
      val path = when (fileType) {
        FileType.UPLOAD,
        FileType.DBFS,
        FileType.S3 ->
          library.whl ?: library.egg ?: library.jar ?: ""
        FileType.PYPI ->
          library.pypi?.let { BdtJson.toJson(it) } ?: ""
        FileType.MAVEN ->
          library.maven?.let { BdtJson.toJson(it) } ?: ""
        FileType.CRAN ->
          library.cran?.let { BdtJson.toJson(it) } ?: ""
        // CUSTOM entries carry an empty path.
        FileType.CUSTOM ->
          ""
      }
      // If the path starts with the type's scheme, that prefix is cut off; otherwise the path is
      // kept unchanged.
      FilePath(fileType, path.removePrefix(fileType.scheme))
    }
  }

  private val block = MigBlock(panel)

  override val component: MigBlock get() {
    block.apply {
      title(DbMessagesBundle.message("dialog.job.configuration.libraries.title"))
      // The selector's text field is the only input in this block.
      row(DbMessagesBundle.message("dialog.job.configuration.libraries.field.libraries"), librariesSelector.textField)
    }
    return block
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }

  override val value: List<Library> get() {
    return LibraryUtils.getLibrariesByPaths(librariesSelector.files)
  }
}

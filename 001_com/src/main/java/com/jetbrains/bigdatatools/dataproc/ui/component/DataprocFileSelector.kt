/*
 * A single-file Dataproc picker whose text field holds the chosen FilePath. The path property
 * converts between that text and FilePath with the companion's converters, which
 * DataprocFileMultiSelector also uses. selectFile sends GCS and UPLOAD choices to
 * DataprocFileSelectorUtils and falls back to the base class for any other type.
 */
package com.jetbrains.bigdatatools.dataproc.ui.component

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.util.withPrefixSlash
import com.jetbrains.bigdatatools.dataproc.dependend.drivers.DataprocDriversProvider
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.ui.FileSelector
import org.jetbrains.annotations.Nls

class DataprocFileSelector(@Nls(capitalization = Nls.Capitalization.Title) title: String,
                           project: Project,
                           private val driverProviders: DataprocDriversProvider) :
  FileSelector(project, DATAPROC_SUPPORT_TYPES, title, true, "") {

  override var path: FilePath
    get() {
      val stringPath = pathField.text
      return fromStringToFilePath(stringPath)
    }
    set(value) {
      pathField.text = fromFilePathToString(value)
    }


  override fun selectFile(fileType: FileType, prevSelectedPath: String?) {
    when (fileType) {
      FileType.GCS -> {
        // A null result means nothing was picked, so the current path is left unchanged.
        val path = DataprocFileSelectorUtils.selectGcsFile(prevSelectedPath, driverProviders) ?: return
        this.path = path
      }
      FileType.UPLOAD -> {
        DataprocFileSelectorUtils.selectUploadFile(prevSelectedPath, dialogTitle, project,
                                                   driverProviders) { path = it }
      }
      else -> super.selectFile(fileType, prevSelectedPath)
    }
  }

  companion object {
    val DATAPROC_SUPPORT_TYPES: List<FileType> = listOf(FileType.GCS, FileType.UPLOAD)

    /**
     * A blank path becomes an empty field, and a SERVER path gains a leading slash.
     */
    internal fun fromFilePathToString(value: FilePath) = when {
      value.path.isBlank() -> ""
      value.type == FileType.GCS -> value.toString()
      value.type == FileType.SERVER -> value.path.withPrefixSlash()
      else -> value.path
    }

    /**
     * Any text that does not start with the GCS scheme, empty text included, becomes a CUSTOM
     * path. fromFilePathToString maps an empty path back to an empty field.
     */
    internal fun fromStringToFilePath(stringPath: String): FilePath =
      if (stringPath.startsWith(FileType.GCS.scheme)) {
        FilePath.fromPathWithScheme(stringPath)
      }
      else {
        FilePath(FileType.CUSTOM, stringPath)
      }
  }
}

/*
 * Lets the user pick several Dataproc files, either from GCS or by upload, and keeps them in one
 * editable text field. The field is the only store of the list. The setter turns paths into text
 * with DataprocFileSelector's shared converters, and the getter parses that text back, so typed
 * edits and picked files both reach callers.
 */
package com.jetbrains.bigdatatools.dataproc.ui.component

import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.bigdatatools.dataproc.dependend.drivers.DataprocDriversProvider
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.ui.FileMultiSelector
import org.jetbrains.annotations.Nls

class DataprocFileMultiSelector(@Nls(capitalization = Nls.Capitalization.Title) title: String,
                                @Nls label: String,
                                project: Project,
                                private val driverProviders: DataprocDriversProvider) :
  FileMultiSelector(project,
                    DataprocFileSelector.DATAPROC_SUPPORT_TYPES,
                    label,
                    title) {

  /**
   * GCS hands back the chosen path directly. UPLOAD returns what selectUploadFile returns and also
   * appends the uploaded file through the callback, which goes through the files setter and
   * rewrites the text field.
   */
  override fun selectFilePath(fileType: FileType, prevSelectedPath: String?): FilePath? {
    return when (fileType) {
      FileType.GCS -> {
        return DataprocFileSelectorUtils.selectGcsFile(prevSelectedPath, driverProviders)
      }
      FileType.UPLOAD -> DataprocFileSelectorUtils.selectUploadFile(prevSelectedPath, dialogTitle, project,
                                                                    driverProviders) { files += it }
      else -> {
        null
      }
    }
  }

  /**
   * Splits the field with ParametersListUtil's quoting rules, so a quoted name containing spaces
   * stays one token. Every token is kept, because fromStringToFilePath never returns null.
   */
  override var files: List<FilePath>
    get() = ParametersListUtil.parse(textField.text).mapNotNull { DataprocFileSelector.fromStringToFilePath(it) }
    // join quotes tokens as needed so the getter parses the same list back.
    set(value) {
      textField.text = ParametersListUtil.join(value.map { DataprocFileSelector.fromFilePathToString(it) })
    }
}

/*
 * Lets the user enter several EMR file paths in one text field and pick more through server or
 * upload dialogs. The text field is the only state: the files list is parsed from it on each read
 * and written back as one quoted string on each write. The upload dialog adds its result through a
 * callback, which reads, extends and rewrites that text. The path conversions come from
 * EmrFileSelector's companion, so single and multi selectors encode paths the same way.
 */
package org.com.jetbrains.bigdatatools.aws.emr.ui.component

import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.ui.FileMultiSelector
import org.com.jetbrains.bigdatatools.aws.emr.dependend.drivers.EmrDriversProvider
import org.jetbrains.annotations.Nls

class EmrFileMultiSelector(
    @Nls(capitalization = Nls.Capitalization.Title) title: String,
    @Nls label: String,
    project: Project,
    private val driverProviders: EmrDriversProvider
) : FileMultiSelector(project, EmrFileSelector.EMR_TYPES_WITHOUT_S3, label, title) {
    override var files: List<FilePath>
        get() = ParametersListUtil.parse(textField.text).mapNotNull { EmrFileSelector.fromStringToFilePath(it) }
        set(value) {
            // join quotes entries that contain spaces, so the getter parses them back into the
            // same split.
            textField.text = ParametersListUtil.join(value.map { EmrFileSelector.fromFilePathToString(it) })
        }

    override fun selectFilePath(fileType: FileType, prevSelectedPath: String?): FilePath? {
        return when (fileType) {
            FileType.S3 -> EmrFileSelectorUtils.selectS3File(prevSelectedPath, driverProviders)
            FileType.SERVER -> EmrFileSelectorUtils.selectSftpFile(prevSelectedPath, driverProviders)
            // Upload results arrive through the callback, which appends to the current list rather
            // than replacing it.
            FileType.UPLOAD -> EmrFileSelectorUtils.selectUploadFile(prevSelectedPath, dialogTitle, project, driverProviders, false) {
                files += it
            }
            else -> null
        }
    }
}

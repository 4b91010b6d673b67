/*
 * Edits a single EMR file path in a text field and fills it from S3, server or upload dialogs. The
 * path property is computed from the field text on each read and written to it through the
 * companion's conversions, which EmrFileMultiSelector reuses too. Picking a file changes the field
 * only when the dialog yields a path; types with no EMR dialog fall back to the base selector.
 */
package org.com.jetbrains.bigdatatools.aws.emr.ui.component

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.util.withPrefixSlash
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.ui.FileSelector
import org.com.jetbrains.bigdatatools.aws.emr.dependend.drivers.EmrDriversProvider
import org.jetbrains.annotations.Nls

class EmrFileSelector(
    @Nls(capitalization = Nls.Capitalization.Title) title: String,
    project: Project,
    acceptableTypes: List<FileType>,
    private val driverProviders: EmrDriversProvider
) : FileSelector(project, acceptableTypes, title, true, "") {
    override var path: FilePath
        get() {
            // No state is kept apart from the field, so manual edits show up in path straight
            // away.
            val stringPath = pathField.text
            return fromStringToFilePath(stringPath)
        }
        set(value) {
            pathField.text = fromFilePathToString(value)
        }

    override fun selectFile(fileType: FileType, prevSelectedPath: String?) {
        when (fileType) {
            // A null result, such as a cancelled dialog, leaves the current path unchanged.
            FileType.S3 -> EmrFileSelectorUtils.selectS3File(prevSelectedPath, driverProviders)?.let { path = it }
            FileType.SERVER -> EmrFileSelectorUtils.selectSftpFile(prevSelectedPath, driverProviders)?.let { path = it }
            FileType.UPLOAD -> EmrFileSelectorUtils.selectUploadFile(
                prevSelectedPath, dialogTitle, project,
                driverProviders, acceptableTypes.contains(FileType.S3)
            ) { path = it }

            else -> super.selectFile(fileType, prevSelectedPath)
        }
    }

    companion object {
        /**
         * EMR_TYPES_WITH_S3 lists S3 first, then the same entries as EMR_TYPES_WITHOUT_S3.
         */
        val EMR_TYPES_WITH_S3 = listOf(FileType.S3) + listOf(FileType.SERVER, FileType.UPLOAD)
        val EMR_TYPES_WITHOUT_S3 = listOf(FileType.SERVER, FileType.UPLOAD)

        /**
         * Blank paths become an empty field; S3 keeps its scheme through toString, server paths go
         * through withPrefixSlash, and other types keep their raw path.
         */
        internal fun fromFilePathToString(value: FilePath): String {
            return when {
                value.path.isBlank() -> ""
                value.type == FileType.S3 -> value.toString()
                value.type == FileType.SERVER -> value.path.withPrefixSlash()
                else -> value.path
            }
        }

        /**
         * Only text starting with the S3 scheme is parsed back with a type; everything else,
         * including server paths written above, comes back as CUSTOM.
         */
        internal fun fromStringToFilePath(stringPath: String): FilePath = when {
            stringPath.startsWith(FileType.S3.scheme) -> FilePath.fromPathWithScheme(stringPath)
            else -> FilePath(FileType.CUSTOM, stringPath)
        }
    }

}

/*
 * Adds SSH awareness to a multi-file picker. Local uploads open a local file dialog, server paths
 * open a remote browser over the assigned SSH config, and other file types go to the shared common
 * selection. The SSH config is set from outside through the property, and it must be present
 * before any selection, whatever the type.
 */
package com.jetbrains.spark.submit.run.ssh.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.ui.FileMultiSelector
import com.jetbrains.spark.submit.run.common.ui.FileSelector
import com.jetbrains.spark.submit.util.SparkMessagesBundle
import org.jetbrains.annotations.Nls

class SshFileMultiSelector(
    project: Project,
    fileTypes: List<FileType>,
    @Nls label: String,
    @Nls(capitalization = Nls.Capitalization.Title) dialogTitle: String
) : FileMultiSelector(project, fileTypes = fileTypes, label = label, dialogTitle = dialogTitle), SshAwareComponent {
    override var sshConfig: SshConfig? = null

    override fun selectFilePath(fileType: FileType, prevSelectedPath: String?): FilePath? {
        // A missing config blocks even local or other picks: the error dialog is shown and null is
        // returned, as if the user had cancelled.
        val sshConfig = sshConfig ?: run {
            Messages.showErrorDialog(
                project,
                SparkMessagesBundle.message("settings.ssh.error.msg"),
                SparkMessagesBundle.message("settings.ssh.error.title")
            )

            return null
        }

        // For uploads and server paths, null from either dialog passes through as null; otherwise
        // the chosen path is wrapped with its file type.
        return when (fileType) {
            FileType.UPLOAD ->
                FileSelector.openLocalFile(dialogTitle, project, prevSelectedPath)?.path?.let { FilePath(fileType, it) }
            FileType.SERVER ->
                SshFileSelector.showSshDialog(dialogTitle, project, sshConfig, prevSelectedPath)?.let { FilePath(fileType, it) }
            else -> return FileSelector.commonSelectPath(project, fileType, dialogTitle, prevSelectedPath)
        }
    }
}

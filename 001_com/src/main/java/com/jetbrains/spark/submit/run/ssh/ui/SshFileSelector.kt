/*
 * Provides a single-path selector that picks local upload files or remote server files through an
 * SSH config. When server files are acceptable, a component validator is installed at construction
 * and rechecked on text edits, focus changes and config assignment. Selecting a server file
 * revalidates first, then opens the remote browser, which falls back to a plain path input dialog
 * when remote browsing is unavailable.
 */
package com.jetbrains.spark.submit.run.ssh.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.NonEmptyInputValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.ui.FileSelector
import com.jetbrains.spark.submit.run.ssh.util.SshSparkEditorUtils
import com.jetbrains.spark.submit.util.SparkMessagesBundle
import com.jetbrains.spark.submit.util.SparkSubmitSupportUtils
import java.util.function.Supplier
import org.jetbrains.annotations.Nls

class SshFileSelector(
    @Nls(capitalization = Nls.Capitalization.Title) title: String,
    project: Project,
    private val parentDisposable: Disposable,
    acceptableTypes: List<FileType>,
    saveWithSchema: Boolean = true,
    defaultText: String = "",
    defaultValue: (FileType) -> String?
) : FileSelector(
    project,
    withSchema = saveWithSchema,
    defaultText = defaultText,
    acceptableTypes = acceptableTypes,
    defaultSelectPath = defaultValue,
    dialogTitle = title
), SshAwareComponent {
    /**
     * Assigning a config revalidates at once, so the missing-config error appears or clears
     * without waiting for an edit.
     */
    override var sshConfig: SshConfig? = null
        set(value) {
            field = value
            componentRevalidate()
        }

    init {
        // Selectors that cannot hold server paths never get the SSH config check.
        if (acceptableTypes.contains(FileType.SERVER)) {
            installValidator()
        }
    }

    private fun installValidator() {
        // A server-only selector is invalid until an SSH config is chosen
        val validator = Supplier {
            val sshConfig = sshConfig
            // Only a server-only selector fails. For [SERVER] with no config this returns the
            // error, while [UPLOAD, SERVER] with no config stays valid because an upload path
            // needs no SSH.
            if (acceptableTypes.size == 1 && acceptableTypes.first() == FileType.SERVER && sshConfig == null) {
                return@Supplier ValidationInfo(SparkMessagesBundle.message("settings.ssh.error.msg"), pathField.textField)
            }

            null
        }
        // The same check runs on focus changes and on every document change of the path text
        // field, and it is tied to parentDisposable's lifetime.
        ComponentValidator(parentDisposable).withValidator(validator)
            .withFocusValidator(validator)
            .andRegisterOnDocumentListener(pathField.textField)
            .installOn(this)
    }

    override fun selectFile(fileType: FileType, prevSelectedPath: String?) {
        when (fileType) {
            FileType.UPLOAD -> {
                val uploadFile = openLocalFile(dialogTitle, project, prevSelectedPath) ?: return
                path = FilePath(fileType, uploadFile.path)
            }
            FileType.SERVER -> {
                // Shows the validation error and skips the dialog when a server-only selector has
                // no config.
                if (!componentRevalidate()) {
                    return
                }
                // Mixed-type selectors pass validation without a config, so this ends the
                // selection silently instead.
                val config = sshConfig ?: return
                val newPath = showSshDialog(dialogTitle, project, config, prevSelectedPath) ?: return
                path = FilePath(fileType, newPath)
            }
            else -> return super.selectFile(fileType, prevSelectedPath)
        }
    }

    private fun componentRevalidate(): Boolean {
        // Without an installed validator there is nothing to block, so the component counts as
        // valid.
        val instance = ComponentValidator.getInstance(this).orElse(null) ?: return true
        instance.revalidate()
        return instance.validationInfo == null
    }

    companion object {
        fun showSshDialog(
            @Nls(capitalization = Nls.Capitalization.Title) title: String,
            project: Project,
            sshConfig: SshConfig,
            prevSelectedPath: String? = null
        ): String? {
            // Uses the remote file browser when web deployment support is available; otherwise the
            // user types the path.
            return if (SparkSubmitSupportUtils.isWebDeploymentSupported()) {
                try {
                    SshSparkEditorUtils.selectSingleHostFile(project, sshConfig, title, prevSelectedPath)
                } catch (e: NoClassDefFoundError) {
                    // Remote browsing classes are unavailable at runtime; ask for the path instead
                    openRemoteFileMock(project, title, prevSelectedPath)
                }
            } else {
                openRemoteFileMock(project, title, prevSelectedPath)
            }
        }

        /**
         * Asks for a remote path as free text and rejects empty input; returns null if the dialog
         * is cancelled.
         */
        private fun openRemoteFileMock(
            project: Project,
            @Nls(capitalization = Nls.Capitalization.Title) dialogTitle: String,
            prevSelectedPath: String? = null
        ) = Messages.showInputDialog(
            project,
            SparkMessagesBundle.message("settings.url.server.mock.desc"),
            dialogTitle,
            Messages.getQuestionIcon(),
            prevSelectedPath,
            NonEmptyInputValidator()
        )
    }
}

/*
 * Action shown with the save-all icon that forwards each trigger to the decorator's upload(); as a
 * DumbAwareAction it stays usable while indexing.
 */
package com.jetbrains.bigdatatools.sftp.rfs.editor.decorator.action

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.sftp.rfs.editor.decorator.SftpEditorDecorator

class UploadAction(private val decorator: SftpEditorDecorator) : DumbAwareAction(AllIcons.Actions.Menu_saveall) {
    override fun actionPerformed(e: AnActionEvent) {
        decorator.upload()
    }
}

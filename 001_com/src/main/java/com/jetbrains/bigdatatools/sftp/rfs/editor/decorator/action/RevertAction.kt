/*
 * Action shown with the rollback icon that forwards each trigger to the decorator's revert(); as a
 * DumbAwareAction it stays usable while indexing.
 */
package com.jetbrains.bigdatatools.sftp.rfs.editor.decorator.action

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.sftp.rfs.editor.decorator.SftpEditorDecorator

class RevertAction(private val decorator: SftpEditorDecorator) : DumbAwareAction(AllIcons.Actions.Rollback) {
  override fun actionPerformed(e: AnActionEvent) {
    decorator.revert()
  }
}

/*
 * Encoding status-bar widget that reports a file only for the table editors. It stays empty for
 * other editors and while a decoratable editor is still loading.
 */
package com.jetbrains.bigdatatools.table.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.impl.status.EncodingPanel
import com.intellij.openapi.wm.impl.status.StatusBarUtil

class BdiTableEditorEncodingWidget(project: Project) : EncodingPanel(project) {
  override fun getSelectedFile(): VirtualFile? {
    val editor: FileEditor? = StatusBarUtil.getCurrentFileEditor(myStatusBar)
    // Any other editor kind, or no editor at all, yields null, which leaves the widget showing no
    // file.
    if (editor !is BdiDecoratableEditor && editor !is BdiTableEditor)
      return null
    if (editor is BdiDecoratableEditor && editor.isInLoadingState)
      return null
    // Reaching this line means one of the is-checks matched, so editor is not null here.
    return editor!!.file
  }

  override fun updateForFile(file: VirtualFile?) {
    // the passed file is ignored; the widget refreshes from the currently selected editor
    update()
  }
}

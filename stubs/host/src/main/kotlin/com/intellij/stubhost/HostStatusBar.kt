// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar

/** The status bar of a project window: its current editor is the one selected in the editor area. */
class HostStatusBar(private val project: Project) : StatusBar {
  override fun getCurrentEditor(): FileEditor? = FileEditorManager.getInstance(project).selectedEditor
}

/*
 * Refreshes notebook inlays after a look-and-feel change: it visits every editor of every open
 * project and has each inlay of a notebook editor redo its selection highlighter.
 */
package com.intellij.bigdatatools.visualization.inlays.utils

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.visualization.inlays.InlaysManagerImpl
import com.intellij.bigdatatools.visualization.inlays.NotebookInlayComponent
import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.bigdatatools.common.util.invokeLater

class InlaysLafManagerListener : LafManagerListener {
  override fun lookAndFeelChanged(source: LafManager) {
    // The walk is deferred through invokeLater rather than run inside the listener callback.
    invokeLater {
      for (project in ProjectManager.getInstance().openProjects) {
        for (editor in FileEditorManager.getInstance(project).allEditors) {
          val textEditor = (editor as? NotebookEditor)?.editor ?: continue
          // Editors that are not notebooks, or whose text editor has no inlays manager stored
          // under this key, are skipped.
          val editorInlaysManager = textEditor.getUserData(InlaysManagerImpl.EDITOR_INLAYS_MANAGER_KEY) ?: continue
          for (inlay in editorInlaysManager.inlays.entries) {
            (inlay.value as NotebookInlayComponent).updateSelectionHighlighter(true)
          }
        }
      }
    }
  }
}

/*
 * Decorates an editor drop handler so tree paths dropped as a JVM-local object reference open
 * their sources, while every other drop still goes to the wrapped handler. canHandleDrop accepts
 * either kind, and handleDrop tries the tree paths first, then delegates.
 */
package com.jetbrains.bigdatatools.common.rfs.draganddrop

import com.intellij.openapi.editor.EditorDropHandler
import com.intellij.openapi.fileEditor.impl.EditorWindow
import com.intellij.openapi.project.Project
import com.intellij.util.OpenSourceUtil
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import javax.swing.tree.TreePath

class EditorDropHandlerWrapper(private val wrappedHandler: EditorDropHandler) : EditorDropHandler {
  override fun canHandleDrop(transferFlavors: Array<out DataFlavor>): Boolean = wrappedHandler.canHandleDrop(transferFlavors)
                                                                                || transferFlavors.any { it.humanPresentableName == "application/x-java-jvm-local-objectref" }

  @Suppress("OVERRIDE_DEPRECATION")
  override fun handleDrop(t: Transferable, project: Project?, editorWindow: EditorWindow?, dropAction: Int) {
    // The drop action is ignored, so both variants share one path.
    handleDrop(t, project, editorWindow)
  }

  override fun handleDrop(t: Transferable, project: Project?, editorWindow: EditorWindow?) {
    (try {
      t.getTransferData(DataFlavor("application/x-java-jvm-local-objectref")) as? Array<TreePath>
    }
    catch (e: Exception) {
      null
    })?.let {
      OpenSourceUtil.openSourcesFrom(TreePathsDataContext(it), true)
      // Returning here keeps the wrapped handler from also processing a drop already opened as
      // tree paths.
      return
    }

    if (wrappedHandler.canHandleDrop(t.transferDataFlavors)) {
      wrappedHandler.handleDrop(t, project, editorWindow)
    }
  }
}

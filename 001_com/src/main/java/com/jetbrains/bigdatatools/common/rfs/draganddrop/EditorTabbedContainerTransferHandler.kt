/*
 * Swing transfer handler for an editor window's tabbed container with the same drop rules as the
 * editor wrapper: tree paths passed as a JVM-local object reference open their sources, and
 * anything else goes to a file drop handler bound to this window and its project.
 */
package com.jetbrains.bigdatatools.common.rfs.draganddrop

import com.intellij.openapi.fileEditor.impl.EditorWindow
import com.intellij.openapi.fileEditor.impl.text.FileDropHandler
import com.intellij.util.OpenSourceUtil
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import javax.swing.JComponent
import javax.swing.TransferHandler
import javax.swing.tree.TreePath

class EditorTabbedContainerTransferHandler(private val editorWindow: EditorWindow) : TransferHandler() {
  private val fileDropHandler = FileDropHandler(null)


  override fun importData(comp: JComponent, t: Transferable): Boolean {

    (try {
      // A failed or mismatched read yields null, so the drop falls through to file handling
      // instead of throwing.
      t.getTransferData(DataFlavor("application/x-java-jvm-local-objectref")) as? Array<TreePath>
    }
    catch (e: Exception) {
      null
    })?.let {
      OpenSourceUtil.openSourcesFrom(TreePathsDataContext(it), true)
      return true
    }

    val transferDataFlavors = t.transferDataFlavors
    if (fileDropHandler.canHandleDrop(transferDataFlavors)) {
      fileDropHandler.handleDrop(t, editorWindow.manager.project, editorWindow)
      return true
    }
    else {
      return false
    }
  }

  override fun canImport(comp: JComponent, transferFlavors: Array<out DataFlavor>): Boolean {
    return fileDropHandler.canHandleDrop(transferFlavors)
           || transferFlavors.any { it.humanPresentableName == "application/x-java-jvm-local-objectref" }
  }
}

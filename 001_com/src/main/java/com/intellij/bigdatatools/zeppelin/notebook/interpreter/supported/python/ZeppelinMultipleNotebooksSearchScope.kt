/*
 * Defines a local search scope over the Python PSI of every notebook open in a Zeppelin editor.
 * createScope collects those editors' files, skips any without PSI or a Python view, and names the
 * scope with a bundled message. File checks also accept the origin file behind a backed virtual
 * file, so a search over an origin file still matches a notebook held in the scope.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.LocalSearchScope
import com.jetbrains.python.PythonLanguage

class ZeppelinMultipleNotebooksSearchScope(private val files: Array<PsiFile>) :
  LocalSearchScope(files, ZepMessagesBundle.message("zeppelin.all.open.notebooks.scope")) {

  override fun isInScope(file: VirtualFile): Boolean {
    // A file is rejected only when the base check fails and it is also not the origin of any
    // scoped file's backing virtual file.
    if (!super.isInScope(file) && !files.map { BackedVirtualFile.getOriginFileIfBacked(it.virtualFile) }.contains(file)) {
      return false
    }
    return true
  }

  companion object {
    fun createScope(project: Project): ZeppelinMultipleNotebooksSearchScope {
      val allEditors = FileEditorManager.getInstance(project).allEditors
      val allOpenedZeppelinNotebooks = allEditors.filterIsInstance<ZeppelinEditor>().map { it.file }
      // Files with no PSI or no Python view are dropped here.
      val files = allOpenedZeppelinNotebooks.mapNotNull {
        val psiFile = PsiManager.getInstance(project).findFile(it)
        psiFile?.viewProvider?.getPsi(PythonLanguage.INSTANCE)
      }
      return ZeppelinMultipleNotebooksSearchScope(files.toTypedArray())
    }
  }
}

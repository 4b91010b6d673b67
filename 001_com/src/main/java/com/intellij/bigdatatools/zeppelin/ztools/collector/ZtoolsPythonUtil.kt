/*
 * Hands the Python view of a notebook file to a caller-supplied PSI visitor inside a read action.
 * If the notebook has no PSI file or no Python PyFile, the visitor is simply not run.
 */
package com.intellij.bigdatatools.zeppelin.ztools.collector

import com.intellij.bigdatatools.notebooks.core.impl.editor.getNotebookPsiFileFile
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.notebooks.core.impl.psi.getPsiFileForLanguage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyElementVisitor
import com.jetbrains.python.psi.PyFile

object ZtoolsPythonUtil {
  fun collectFromPythonRoots(project: Project, file: NotebookVirtualFile, visitor: PyElementVisitor) {
    // The visitor runs inside this read action, so it may read PSI freely.
    ApplicationManager.getApplication().runReadAction {
      val notebookPsiFile = file.getNotebookPsiFileFile(project)
      val pyLanguage = PythonLanguage.INSTANCE
      (notebookPsiFile?.getPsiFileForLanguage(pyLanguage) as? PyFile)?.accept(visitor)
    }
  }
}

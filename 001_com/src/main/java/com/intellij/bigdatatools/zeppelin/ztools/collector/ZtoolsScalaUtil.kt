/*
 * Runs a Scala visitor over the Scala part of a notebook's PSI, doing the file lookup and the walk
 * together under one read action.
 */
package com.intellij.bigdatatools.zeppelin.ztools.collector

import com.intellij.bigdatatools.notebooks.core.impl.editor.getNotebookPsiFileFile
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.notebooks.core.impl.psi.getPsiFileForLanguage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.scala.ScalaLanguage
import org.jetbrains.plugins.scala.lang.psi.api.ScalaRecursiveElementVisitor

object ZtoolsScalaUtil {
  /** Walks the note's Scala code with the visitor; does nothing when the note has none. */
  fun collectFromScalaRoots(project: Project, file: NotebookVirtualFile, visitor: ScalaRecursiveElementVisitor) {
    // PSI may be read only inside a read action, so the whole chain, from file lookup to visitor,
    // runs in one.
    ApplicationManager.getApplication().runReadAction {
      // Only the PSI file for ScalaLanguage is visited.
      file.getNotebookPsiFileFile(project)?.getPsiFileForLanguage(ScalaLanguage.INSTANCE)?.accept(visitor)
    }
  }
}

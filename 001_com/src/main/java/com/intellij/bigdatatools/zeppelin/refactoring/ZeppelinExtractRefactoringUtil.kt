package com.intellij.bigdatatools.zeppelin.refactoring

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** Places in the code of a note's cells where the refactorings put new code. */
object ZeppelinExtractRefactoringUtil {
  /** The element of the file's top level that holds [element] (the statement it is in); [element] itself when it is one. */
  fun getTopLevelElement(element: PsiElement): PsiElement {
    var current = element
    while (true) {
      val parent = current.parent
      if (parent == null || parent is PsiFile) return current
      current = parent
    }
  }
}

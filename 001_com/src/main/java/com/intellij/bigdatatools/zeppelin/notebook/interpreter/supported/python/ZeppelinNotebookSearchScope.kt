/*
 * A local search scope over the given element's containing file that also accepts the file
 * returned by BackedVirtualFile.getOriginFileIfBacked for that file's virtual file. Both
 * intersectWith overloads return this scope unchanged, so intersecting with another scope never
 * narrows it.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.SearchScope

internal class ZeppelinNotebookSearchScope(private val psiElement: PsiElement) :
  LocalSearchScope(psiElement.containingFile, ZepMessagesBundle.message("zeppelin.current.notebook.scope")) {

  override fun isInScope(file: VirtualFile): Boolean {
    if (super.isInScope(file)) {
      return true
    }
    // Reached only when the base local scope rejects the file; it compares against the origin file
    // resolved from the element's file.
    return file == BackedVirtualFile.getOriginFileIfBacked(psiElement.containingFile.virtualFile)
  }

  override fun intersectWith(scope2: LocalSearchScope): LocalSearchScope {
    return this
  }

  override fun intersectWith(scope2: SearchScope): SearchScope {
    return this
  }
}

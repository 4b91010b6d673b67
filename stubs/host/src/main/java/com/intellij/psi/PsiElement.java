// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

/** A shape: the host builds Java files for real (see com.intellij.stubhost.java); elsewhere a test builds the elements it needs. */
public interface PsiElement {
  Project getProject();

  default PsiElement getParent() { return null; }
  default PsiElement[] getChildren() { return new PsiElement[0]; }
  default String getText() { return null; }
  default TextRange getTextRange() { return null; }
  default ASTNode getNode() { return null; }
  default PsiFile getContainingFile() { return getParent() == null ? null : getParent().getContainingFile(); }
  default Language getLanguage() { return getParent() == null ? null : getParent().getLanguage(); }
  default PsiReference[] getReferences() { return PsiReference.EMPTY_ARRAY; }

  default void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }

  default void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child : getChildren()) child.accept(visitor);
  }
}

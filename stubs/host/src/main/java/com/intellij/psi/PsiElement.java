// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;

/** A shape: the host builds Java files for real (see com.intellij.stubhost.java); elsewhere a test builds the elements it needs. */
public interface PsiElement {
  Project getProject();

  default PsiElement getParent() { return null; }
  default PsiElement[] getChildren() { return new PsiElement[0]; }
  default PsiElement getFirstChild() { PsiElement[] children = getChildren(); return children.length == 0 ? null : children[0]; }
  default PsiElement getNextSibling() { return sibling(1); }
  default PsiElement getPrevSibling() { return sibling(-1); }
  private PsiElement sibling(int step) {
    PsiElement[] siblings = getParent() == null ? new PsiElement[0] : getParent().getChildren();
    for (int i = 0; i < siblings.length; i++) {
      if (siblings[i] == this) return i + step >= 0 && i + step < siblings.length ? siblings[i + step] : null;
    }
    return null;
  }
  default String getText() { return null; }
  default TextRange getTextRange() { return null; }
  default int getTextLength() { return getText() == null ? 0 : getText().length(); }
  default int getTextOffset() { return getTextRange() == null ? 0 : getTextRange().getStartOffset(); }
  default ASTNode getNode() { return null; }
  default PsiFile getContainingFile() { return getParent() == null ? null : getParent().getContainingFile(); }
  default Language getLanguage() { return getParent() == null ? null : getParent().getLanguage(); }
  default boolean isValid() { return true; }
  default PsiReference[] getReferences() { return PsiReference.EMPTY_ARRAY; }
  /** Puts the element in this one's place in the tree and returns it; elements that cannot be edited refuse. */
  default PsiElement replace(PsiElement newElement) { throw new UnsupportedOperationException("Cannot replace " + this); }

  default <T> T getUserData(Key<T> key) { return PsiUserData.get(false, this, key); }
  default <T> void putUserData(Key<T> key, T value) { PsiUserData.put(false, this, key, value); }
  /** Data that copies of the element keep. */
  default <T> T getCopyableUserData(Key<T> key) { return PsiUserData.get(true, this, key); }
  default <T> void putCopyableUserData(Key<T> key, T value) { PsiUserData.put(true, this, key, value); }

  default void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }

  /** Hands the processor each declaration this element makes visible at [place]; false when the processor stopped. */
  default boolean processDeclarations(com.intellij.psi.scope.PsiScopeProcessor processor, ResolveState state, PsiElement lastParent,
                                      PsiElement place) { return true; }

  default void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child : getChildren()) child.accept(visitor);
  }
}

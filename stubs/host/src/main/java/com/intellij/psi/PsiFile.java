// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

/** A shape only: a test builds the files it needs. */
public interface PsiFile extends PsiElement {
  default com.intellij.openapi.vfs.VirtualFile getVirtualFile() { return null; }

  /** The deepest element whose range holds the offset. */
  default PsiElement findElementAt(int offset) {
    PsiElement current = this;
    while (true) {
      PsiElement next = null;
      for (PsiElement child : current.getChildren()) {
        if (child.getTextRange() != null && child.getTextRange().contains(offset)) {
          next = child;
          break;
        }
      }
      if (next == null) return current;
      current = next;
    }
  }
  default FileViewProvider getViewProvider() { return null; }
  default String getName() { return getVirtualFile() == null ? null : getVirtualFile().getName(); }
}

// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

/** A shape only: a test builds the files it needs. */
public interface PsiFile extends PsiElement {
  default com.intellij.openapi.vfs.VirtualFile getVirtualFile() { return null; }
  default FileViewProvider getViewProvider() { return null; }
  default String getName() { return getVirtualFile() == null ? null : getVirtualFile().getName(); }
}

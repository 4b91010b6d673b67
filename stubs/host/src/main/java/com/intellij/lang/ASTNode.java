// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface ASTNode {
  IElementType getElementType();

  default com.intellij.psi.PsiElement getPsi() { return null; }

  /** A copy of the node, in no file. */
  default ASTNode copyElement() { throw new UnsupportedOperationException("copyElement of " + getElementType()); }
}

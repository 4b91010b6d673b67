// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;

/** A kind of PSI node; also serves as the node of the elements of its kind, which the host builds. */
public class IElementType implements ASTNode {
  private final String debugName;

  public IElementType(String debugName) {
    this.debugName = debugName;
  }

  @Override
  public IElementType getElementType() { return this; }

  @Override
  public String toString() { return debugName; }
}

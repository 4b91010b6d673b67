// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.impl.java.stubs;

import com.intellij.psi.tree.IElementType;

public interface JavaStubElementTypes {
  IElementType LITERAL_EXPRESSION = new IElementType("LITERAL_EXPRESSION");
}

// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface JavaTokenType {
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL");
}

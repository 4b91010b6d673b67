// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;

/** The colours of a language's tokens; the stand-in has no lexers, so it is asked by token type alone. */
public interface SyntaxHighlighter {
  TextAttributesKey[] getTokenHighlights(IElementType tokenType);
}

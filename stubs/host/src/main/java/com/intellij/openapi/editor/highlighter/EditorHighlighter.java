// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.highlighter;

/** Syntax colouring of a file type; the stand-in editor shows plain text. */
public interface EditorHighlighter {
}

// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.editorActions;

/** Quotes of more than one character (such as triple quotes); the host types quotes plainly. */
public interface MultiCharQuoteHandler {
}

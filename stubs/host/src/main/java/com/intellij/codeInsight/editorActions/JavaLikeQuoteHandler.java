// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.editorActions;

/** Quotes of a language with Java-like string literals (registered as lang.quoteHandler); the host types quotes plainly. */
public interface JavaLikeQuoteHandler {
}

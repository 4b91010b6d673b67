// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.markup;

public enum HighlighterTargetArea { EXACT_RANGE, LINES_IN_RANGE }

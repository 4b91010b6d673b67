// Stand-in for the IDE host, written from this project's calls.
package com.intellij.formatting;

/** What a formatting run is for. */
public enum FormattingMode { REFORMAT, ADJUST_INDENT, ADJUST_INDENT_ON_ENTER }

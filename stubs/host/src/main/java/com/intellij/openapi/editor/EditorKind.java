// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor;

public enum EditorKind { MAIN_EDITOR, PREVIEW }

// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Makes the highlighter of a file type's editor (plugin.xml: editorHighlighterProvider with its filetype). */
public interface EditorHighlighterProvider {
  EditorHighlighter getEditorHighlighter(Project project, FileType fileType, VirtualFile virtualFile, EditorColorsScheme colors);
}

/*
 * Builds the editor highlighter for Zeppelin files by wrapping a syntax highlighter for the same
 * project and file in a template editor highlighter that also gets the colour scheme.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.EditorHighlighterProvider
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ZeppelinEditorHighlighterProvider : EditorHighlighterProvider {
  override fun getEditorHighlighter(project: Project?,
                                    fileType: FileType,
                                    virtualFile: VirtualFile?,
                                    colors: EditorColorsScheme): EditorHighlighter {

    // A fresh pair of highlighters is built on each call; project and virtualFile may be null and
    // are passed on as they are.
    return ZeppelinTemplateEditorHighlighter(ZeppelinSyntaxHighlighter(project, virtualFile), project,
                                             virtualFile, colors)
  }
}

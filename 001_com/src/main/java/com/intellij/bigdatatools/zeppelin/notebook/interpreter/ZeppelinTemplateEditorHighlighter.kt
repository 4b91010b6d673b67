package com.intellij.bigdatatools.zeppelin.notebook.interpreter

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The highlighter of a note's editor: the note's own tokens by [highlighter] in the [colors] of the scheme. The
 * host's editor shows plain text and has no highlighters of the interpreters' languages to lay over their code.
 */
class ZeppelinTemplateEditorHighlighter(val highlighter: SyntaxHighlighter,
                                        val project: Project?,
                                        val virtualFile: VirtualFile?,
                                        val colors: EditorColorsScheme) : EditorHighlighter

/*
 * Maps token types to colour keys: the generic marker type and every interpreter's marker type
 * share one MARKER key; all other tokens get none.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter

import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType

/** The colours of a note's own tokens: the "%" marker of each paragraph, whatever its interpreter. */
class ZeppelinSyntaxHighlighter(val project: Project?, val virtualFile: VirtualFile?) : SyntaxHighlighter {
  /**
   * A null token type matches neither check and gets an empty array.
   */
  override fun getTokenHighlights(tokenType: IElementType?): Array<TextAttributesKey> =
    if (tokenType == ZeppelinTypes.MARKER || ZeppelinInterpreters.types.any { it.marker == tokenType }) arrayOf(MARKER) else emptyArray()

  companion object {
    // Colour schemes set the marker colour once under this name.
    val MARKER: TextAttributesKey = TextAttributesKey.createTextAttributesKey("ZEPPELIN_MARKER")
  }
}

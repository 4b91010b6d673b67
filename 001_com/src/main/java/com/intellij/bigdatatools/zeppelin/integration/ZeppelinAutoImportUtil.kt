package com.intellij.bigdatatools.zeppelin.integration

import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCell
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.language.ZeppelinLanguage
import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.psi.PsiElement

/**
 * The cells of a note around an element of one of its languages' code (the imports of a note's Python code go into
 * its first or its current cell).
 */
object ZeppelinAutoImportUtil {
  /** The note's cell that holds the element; outside a note's cells, the element itself. */
  fun findCurrentCell(element: PsiElement): PsiElement {
    val viewProvider = element.containingFile?.viewProvider as? ZeppelinFileViewProvider ?: return element
    var current = viewProvider.findElementAt(element.textOffset, ZeppelinLanguage)
    while (current != null && current !is PsiCell) current = current.parent
    return current ?: element
  }

  /** The note's first cell; null outside a note or in a note without cells. */
  fun findFirstCell(element: PsiElement): PsiElement? {
    val viewProvider = element.containingFile?.viewProvider as? ZeppelinFileViewProvider ?: return null
    return firstCell(viewProvider)
  }

  /** Whether the note's first cell is one of Python code (its marker names a Python interpreter). */
  fun startsWithPython(viewProvider: ZeppelinFileViewProvider): Boolean =
    (firstCell(viewProvider) as? PsiCell)?.cellMarker?.node?.elementType == ZeppelinTypes.PYTHON_MARKER

  private fun firstCell(viewProvider: ZeppelinFileViewProvider): PsiElement? =
    viewProvider.getPsi(ZeppelinLanguage)?.children?.firstOrNull()?.children?.firstOrNull { it is PsiCell }
}

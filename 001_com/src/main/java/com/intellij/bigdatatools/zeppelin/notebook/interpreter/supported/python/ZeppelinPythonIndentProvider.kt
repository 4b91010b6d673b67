/*
 * Computes the indent for a new line in Python cells of Zeppelin notebooks by asking the formatter
 * about the cell's text on its own. getLineIndent accepts only the Python language and notebook
 * files whose view provider is a ZeppelinFileViewProvider. It moves the offset to the start of its
 * line and passes it to indentFromLightFile. That function finds the PYTHON_SOURCE element at or
 * just beside the offset and copies its text into a standalone Python file. It then asks
 * CodeStyleManager for the indent at the matching offset there. Any failed step returns null, so
 * no indent is supplied from here.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.language.ZeppelinLanguage
import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.formatting.FormattingMode
import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider
import com.intellij.psi.util.elementType
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.PythonLanguage

class ZeppelinPythonIndentProvider : LineIndentProvider {
  override fun getLineIndent(project: Project,
                             editor: Editor,
                             language: Language?,
                             offset: Int): String? {
    // Repeats the isSuitableFor check, so a direct call with any other language still yields null.
    if (language != PythonLanguage.INSTANCE) return null
    val document = editor.document
    // A document with no backing file, or one that is not a NotebookVirtualFile, yields null.
    val file = FileDocumentManager.getInstance().getFile(document) as? NotebookVirtualFile ?: return null

    val provider = PsiManager.getInstance(project).findViewProvider(file) ?: return null

    if (provider !is ZeppelinFileViewProvider)
      return null

    // The indent is asked for the start of the caret's line, not the caret itself; a caret at 57
    // on a line starting at 50 queries offset 50.
    return indentFromLightFile(provider, document.getLineStartOffset(document.getLineNumber(offset)))
  }

  override fun isSuitableFor(language: Language?): Boolean = language == PythonLanguage.INSTANCE


  companion object {
    /**
     * Here offset is in the whole notebook document, and the result is null unless a PYTHON_SOURCE
     * element lies at it or two characters past the nearer edge of the element found there.
     */
    fun indentFromLightFile(viewProvider: ZeppelinFileViewProvider,
                            offset: Int): String? {
      val element = viewProvider.findElementAt(offset, ZeppelinLanguage)
      if (element!=null) {
        var psiCell = element
        if (element.elementType != ZeppelinTypes.PYTHON_SOURCE) {
          // Not inside the source: step past the nearer boundary of the element to reach the adjacent cell
          val middle = (element.textRange.startOffset + element.textRange.endOffset) / 2
          // For an element covering 10 to 20, middle is 15: offset 18 probes 20 and offset 12 probes
          // 10.
          psiCell = viewProvider.findElementAt(if(offset > middle) offset + 2 else offset - 2, ZeppelinLanguage)
        }
        // Both a probe that finds nothing and a neighbour that is not Python source end here, for
        // example between two non-Python cells.
        if(psiCell == null)
          return null
        if (psiCell.elementType != ZeppelinTypes.PYTHON_SOURCE) {
          return null
        }

        // The light file holds only this cell's text, so the formatter sees the cell as a whole
        // Python module, with no other cells around it.
        val psiFile = PsiFileFactory.getInstance(viewProvider.manager.project).createFileFromText("cell.py", PythonFileType.INSTANCE, psiCell.text)
        // Makes the offset relative to the cell and clamps it into the cell text, since a probed
        // neighbour may not contain it; for a cell at 100 with length 30, offset 98 becomes 0 and
        // 135 becomes 30.
        return CodeStyleManager.getInstance(viewProvider.manager.project).getLineIndent(psiFile,
                                                                            (offset - psiCell.textRange.startOffset).coerceIn(0, psiCell.textLength),
                                                                            FormattingMode.ADJUST_INDENT_ON_ENTER)
      }
      // Reached when nothing is found at the offset in the Zeppelin tree.
      return null
    }

  }
}

package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported

import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookPsiFile
import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookTemplateDataElementType
import com.intellij.formatting.Block
import com.intellij.formatting.FormattingMode
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.util.PsiTreeUtil

/**
 * The editing support of the code of a note's paragraphs of one interpreter ([id]), in [language]: its formatting
 * blocks, highlighter and structure (registered as `com.intellij.bigdatatools.zeppelin.interpreterSupport`).
 */
abstract class InterpreterSupportEx {
  /** Makes the block of one top-level element of the language's code. */
  interface BlockConstructor {
    fun createBlock(psiElement: PsiElement): Block
  }

  abstract val template: NotebookTemplateDataElementType
  abstract val id: String
  abstract val language: Language

  abstract fun getFormattingBlocks(notebookPsiFile: NotebookPsiFile, settings: CodeStyleSettings, mode: FormattingMode): List<Block>

  open fun syntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter? = null

  /** Whether the structure view shows the elements of the code under its paragraphs ([createDelegate]). */
  open val isFileStructureEnabled: Boolean
    get() = false

  /** Adds the structure view nodes of an element of the code to [result]. */
  open fun createDelegate(startElement: PsiElement, result: MutableList<TreeElement>) {}

  /**
   * The blocks of the top-level elements of the note's code in [language] that lie in its paragraphs of this
   * interpreter (the elements of [template]'s content type), in text order.
   */
  protected fun getFixedLangBlocks(notebookPsiFile: NotebookPsiFile, constructor: BlockConstructor): List<Block> {
    val code = notebookPsiFile.viewProvider.getPsi(language) ?: return emptyList()
    val parts = PsiTreeUtil.collectElementsOfType(notebookPsiFile, PsiElement::class.java).filter {
      it.node?.elementType == template.contentElementType
    }
    return code.children.filter { child -> parts.any { isInside(child, it) } }.map { constructor.createBlock(it) }
  }

  companion object {
    val EP_NAME = ExtensionPointName.create<InterpreterSupportEx>("com.intellij.bigdatatools.zeppelin.interpreterSupport")

    /** The structure view nodes of the code in [cell] of the registered supports that show their structure. */
    fun createStructureChildren(cell: PsiElement): List<TreeElement> {
      val viewProvider = cell.containingFile?.viewProvider ?: return emptyList()
      val result = mutableListOf<TreeElement>()
      for (support in EP_NAME.extensionList.filter { it.isFileStructureEnabled }) {
        val code = viewProvider.getPsi(support.language) ?: continue
        code.children.filter { isInside(it, cell) }.forEach { support.createDelegate(it, result) }
      }
      return result
    }

    private fun isInside(element: PsiElement, part: PsiElement): Boolean {
      val range = element.textRange ?: return false
      val partRange = part.textRange ?: return false
      return range.startOffset >= partRange.startOffset && range.endOffset <= partRange.endOffset
    }
  }
}

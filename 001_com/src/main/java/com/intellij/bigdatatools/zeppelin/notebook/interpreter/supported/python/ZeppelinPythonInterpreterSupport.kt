/*
 * Wires Python into the Zeppelin notebook interpreter support by giving the language, template
 * element type and id, plus highlighting, formatting and structure-view entries. For formatting, a
 * fake root PyBlock is built over the root node of the notebook's Python PSI tree. Its sub-blocks
 * are indexed by their PSI elements, and getFixedLangBlocks then receives a constructor that makes
 * a fresh PyBlock for each element it asks for. That new block reuses the indent, alignment and
 * wrap of the matching sub-block. Every block made in one call shares a single PyBlockContext
 * built from the given settings, a Python spacing builder and the formatting mode.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookPsiFile
import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookTemplateDataElementType
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.InterpreterSupportEx
import com.intellij.formatting.Block
import com.intellij.formatting.FormattingMode
import com.intellij.formatting.Indent
import com.intellij.formatting.SpacingBuilder
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.formatter.PyBlock
import com.jetbrains.python.formatter.PyBlockContext
import com.jetbrains.python.formatter.PythonFormattingModelBuilder
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.structureView.PyStructureViewElement

class ZeppelinPythonInterpreterSupport : InterpreterSupportEx() {
  /**
   * Root block with no parent, alignment or wrap and no indent; it is used only for its subBlocks,
   * which split the file node into top-level Python blocks.
   */
  private class ZeppelinPythonFakeFormattingBlock(node: ASTNode,
                                                  context: PyBlockContext) : PyBlock(null, node, null, Indent.getNoneIndent(), null,
                                                                                     context)

  private class ZeppelinPythonFormattingModelBuilder : PythonFormattingModelBuilder() {
    // Exposes the protected spacing builder creation
    fun spacingBuilder(settings: CodeStyleSettings): SpacingBuilder = super.createSpacingBuilder(settings)
  }

  override val template: NotebookTemplateDataElementType = PythonDataElementType()
  override val id = ZeppelinPythonElementTypes.id
  override val language: Language = PythonLanguage.INSTANCE

  override fun getFormattingBlocks(notebookPsiFile: NotebookPsiFile,
                                   settings: CodeStyleSettings,
                                   mode: FormattingMode): List<Block> {
    val builder = ZeppelinPythonFormattingModelBuilder()
    val context = PyBlockContext(settings, builder.spacingBuilder(settings), mode)
    // The notebook's view provider supplies its Python-language PSI tree, whose root node feeds
    // the fake block.
    val node = notebookPsiFile.viewProvider.getPsi(PythonLanguage.getInstance()).node
    val pyBlockList = ZeppelinPythonFakeFormattingBlock(node, context).subBlocks
    // The cast expects every sub-block to be a PyBlock, and keys are each child node's PSI, so
    // only elements that are direct children of that root find a match; for duplicate PSI,
    // associateBy keeps the last block.
    val childMap = pyBlockList.associateBy { (it as PyBlock).node.psi }
    return getFixedLangBlocks(notebookPsiFile, object : BlockConstructor {
      override fun createBlock(psiElement: PsiElement): Block {
        val child = childMap[psiElement]
        // An element with no matching sub-block gets no indent and null alignment and wrap.
        val indent = child?.indent ?: Indent.getNoneIndent()
        val alignment = child?.alignment
        val wrap = child?.wrap
        // The block is rebuilt with no parent around the requested element, keeping only the
        // copied layout values and the shared context.
        return PyBlock(null, psiElement.node, alignment, indent, wrap, context)
      }
    })
  }

  /**
   * Uses the platform highlighter registered for the Python file type.
   */
  override fun syntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter? =
    SyntaxHighlighterFactory.getSyntaxHighlighter(PythonFileType.INSTANCE, project, virtualFile)

  override val isFileStructureEnabled: Boolean
    get() = true

  /**
   * A named Python element becomes one structure entry; an unnamed one contributes its structure
   * children directly in its place, and elements that are not PyElement add nothing.
   */
  override fun createDelegate(startElement: PsiElement, result: MutableList<TreeElement>) {
    if (startElement is PyElement) {
      if (startElement.name != null) {
        result.add(PyStructureViewElement(startElement))
      }
      else {
        result.addAll(PyStructureViewElement(startElement).children.toList())
      }
    }
  }
}

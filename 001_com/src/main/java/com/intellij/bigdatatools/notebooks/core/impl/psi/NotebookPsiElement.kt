/*
 * Each element is both a PSI element and its own AST node, so the node and the element are the
 * same object. A tree is built top-down with add, which sets each child's parent; the top element
 * is hung under its file with attachTo. Offsets and text are fixed at construction. Copies rebuild
 * the tree through copyOf, which each subclass overrides so that a copy keeps its class.
 */
package com.intellij.bigdatatools.notebooks.core.impl.psi

import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCell
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCellMarker
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiSource
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType

/**
 * An element of a note's PSI, which is also its node: [text] of its [type] at [startOffset] of the file, with the
 * elements it holds as children.
 */
open class NotebookPsiElement(private val type: IElementType, private val startOffset: Int, private val text: String) : PsiElement, ASTNode {
  private var parentElement: PsiElement? = null
  private val childElements = mutableListOf<NotebookPsiElement>()

  fun add(child: NotebookPsiElement) {
    child.parentElement = this
    childElements.add(child)
  }

  /** Puts the element under its file. */
  fun attachTo(file: PsiFile) {
    parentElement = file
  }

  /**
   * Throws when the element has no containing file.
   */
  override fun getProject(): Project = containingFile!!.project
  override fun getParent(): PsiElement? = parentElement
  override fun getChildren(): Array<PsiElement> = childElements.toTypedArray()
  override fun getText(): String = text
  /**
   * Fixed at construction: start 10 with text "%sh\n" gives 10 to 14, however the document changes
   * later.
   */
  override fun getTextRange(): TextRange = TextRange(startOffset, startOffset + text.length)
  override fun getNode(): ASTNode = this
  override fun getElementType(): IElementType = type
  override fun getPsi(): PsiElement = this

  /** The same element with copies of its children, in no file. */
  override fun copyElement(): ASTNode = copyOf().also { copy -> childElements.forEach { copy.add(it.copyElement() as NotebookPsiElement) } }

  protected open fun copyOf() = NotebookPsiElement(type, startOffset, text)

  override fun toString(): String = "$type"
}

class NotebookPsiCell(type: IElementType, startOffset: Int, text: String) : NotebookPsiElement(type, startOffset, text), PsiCell {
  override val cellMarker: PsiCellMarker
    get() = children.filterIsInstance<PsiCellMarker>().first()

  /**
   * The start offset is private to the base class, so it is read back through textRange.
   */
  override fun copyOf() = NotebookPsiCell(elementType, textRange.startOffset, text)
}

class NotebookPsiCellMarker(type: IElementType, startOffset: Int, text: String) : NotebookPsiElement(type, startOffset, text), PsiCellMarker {
  override fun copyOf() = NotebookPsiCellMarker(elementType, textRange.startOffset, text)
}

class NotebookPsiSource(type: IElementType, startOffset: Int, text: String, private val language: Language)
  : NotebookPsiElement(type, startOffset, text), PsiSource {
  /**
   * The language is set per source element when it is built, so cells of one file can differ.
   */
  override fun getLanguage(): Language = language

  override fun copyOf() = NotebookPsiSource(elementType, textRange.startOffset, text, language)
}

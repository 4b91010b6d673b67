// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.tree.IElementType

/**
 * A PSI element of a language the host has no parser for, built from text by the stand-in element factories or by a
 * test: a leaf holds its text, any other element is its children's text; ranges count from the root of the tree;
 * [replace] swaps the element in its parent; references come from the registered reference contributors.
 */
open class TextElement(private val project: Project?, private val leafText: String?, private val type: IElementType?,
                       children: List<PsiElement> = emptyList()) : PsiElement {
  private var up: PsiElement? = null
  private val kids = children.toMutableList()

  init {
    kids.forEach { (it as? TextElement)?.up = this }
  }

  override fun getProject(): Project? = project
  override fun getParent(): PsiElement? = up
  override fun getChildren(): Array<PsiElement> = kids.toTypedArray()
  override fun getText(): String = leafText ?: kids.joinToString("") { it.text }
  override fun getNode(): ASTNode? = type
  override fun getReferences(): Array<PsiReference> = CodeAnalysis.references(this)

  override fun getTextRange(): TextRange {
    val parent = up ?: return TextRange.from(0, text.length)
    val before = parent.children.takeWhile { it !== this }.sumOf { it.text.length }
    return TextRange.from(parent.textRange.startOffset + before, text.length)
  }

  override fun replace(newElement: PsiElement): PsiElement {
    val parent = up as? TextElement ?: return super.replace(newElement)
    parent.kids[parent.kids.indexOf(this)] = newElement
    (newElement as? TextElement)?.up = parent
    up = null
    return newElement
  }

  /**
   * The pieces of the text of a string template, in order: literal text (expression null) and `$name` / `${...}`
   * injections with the text of their expression. A backslash escapes the next character; where [dollarEscape] is
   * set (Scala), `$$` is a literal dollar.
   */
  class Piece(val text: String, val expression: String?)

  companion object {
    fun splitTemplate(content: String, dollarEscape: Boolean): List<Piece> {
      fun injectionEnd(at: Int): Int? {
        if (content[at] != '$' || at + 1 >= content.length) return null
        if (content[at + 1] == '{') {
          var depth = 0
          for (i in at + 1 until content.length) {
            if (content[i] == '{') depth++
            if (content[i] == '}' && --depth == 0) return i + 1
          }
          return null
        }
        if (!content[at + 1].isJavaIdentifierStart()) return null
        var end = at + 2
        while (end < content.length && content[end].isJavaIdentifierPart()) end++
        return end
      }
      val pieces = mutableListOf<Piece>()
      var at = 0
      while (at < content.length) {
        val end = injectionEnd(at)
        if (end != null) {
          val text = content.substring(at, end)
          pieces += Piece(text, if (text[1] == '{') text.substring(2, text.length - 1) else text.substring(1))
          at = end
          continue
        }
        var literalEnd = at
        do {
          literalEnd += if (content[literalEnd] == '\\' || dollarEscape && content.startsWith("$$", literalEnd)) 2 else 1
        } while (literalEnd < content.length && injectionEnd(literalEnd) == null)
        literalEnd = minOf(literalEnd, content.length)
        pieces += Piece(content.substring(at, literalEnd), null)
        at = literalEnd
      }
      return pieces
    }
  }
}

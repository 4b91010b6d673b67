// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.stubhost.TextElement
import org.jetbrains.plugins.scala.lang.lexer.ScalaTokenTypes
import org.jetbrains.plugins.scala.lang.parser.ScalaElementType
import org.jetbrains.plugins.scala.lang.psi.api.base.ScLiteral
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScExpression
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScReferenceExpression
import org.jetbrains.plugins.scala.lang.psi.impl.base.ScInterpolatedStringLiteralImpl
import org.jetbrains.plugins.scala.lang.resolve.ScalaResolveResult
import org.jetbrains.plugins.scala.project.ScalaFeatures
import scala.Option

/** Builds Scala elements from text: string literals (the host has no Scala parser). */
object ScalaPsiElementFactory {
  /**
   * A plain literal "..." or an interpolated one such as s"/data/$dir/${name}" (the prefix, the runs of text, the
   * injections and the closing quote); other text is refused.
   */
  @JvmStatic
  fun createElementFromText(text: String, features: ScalaFeatures, project: Project?): PsiElement {
    val quote = text.indexOf('"')
    require(quote >= 0 && text.length >= quote + 2 && text.endsWith("\"") && text.substring(0, quote).all { it.isJavaIdentifierPart() }) {
      "Not a string literal: $text"
    }
    if (quote == 0) return StringLiteral(project, text)
    val children = mutableListOf<PsiElement>(TextElement(project, text.substring(0, quote), ScalaElementType.INTERPOLATED_PREFIX_LITERAL_REFERENCE()))
    for (piece in TextElement.splitTemplate(text.substring(quote, text.length - 1), true)) {
      val expression = piece.expression
      if (expression == null) {
        children += TextElement(project, piece.text, ScalaTokenTypes.tINTERPOLATED_STRING)
        continue
      }
      children += TextElement(project, "$", ScalaTokenTypes.tINTERPOLATED_STRING_INJECTION)
      children += if (piece.text.startsWith("\${")) Expression(project, piece.text.substring(1)) else Reference(project, expression)
    }
    children += TextElement(project, "\"", INTERPOLATED_STRING_END)
    return ScInterpolatedStringLiteralImpl(project, children)
  }

  private val INTERPOLATED_STRING_END = IElementType("tINTERPOLATED_STRING_END")

  private class StringLiteral(project: Project?, text: String)
    : TextElement(project, null, null, listOf(TextElement(project, text, ScalaTokenTypes.tSTRING))), ScLiteral {
    override fun getValue(): Any = text.removeSurrounding("\"")
  }

  private class Expression(project: Project?, text: String) : TextElement(project, text, null), ScExpression

  /** A name outside any file: it resolves to nothing. */
  private class Reference(project: Project?, name: String) : TextElement(project, name, null), ScReferenceExpression {
    override fun multiResolveScala(incomplete: Boolean): Array<ScalaResolveResult> = emptyArray()
    override fun smartQualifier(): Option<ScExpression> = Option.empty()
  }
}

// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.stubhost.TextElement
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.stubs.elements.KtStubElementTypes

/** Builds Kotlin elements from text: string templates (the host has no Kotlin parser). */
class KtPsiFactory(private val project: Project?) {
  /** The template "[content]": its literal text and its `$name` / `${...}` entries. */
  fun createStringTemplate(content: String): KtStringTemplateExpression =
    Template(project, TextElement.splitTemplate(content, false).map { piece ->
      val expression = piece.expression
      when {
        expression == null -> LiteralEntry(project, piece.text)
        // The braces' contents stay one unparsed text element, whereas the Kotlin plug-in's
        // factory parses the whole template into real expression trees.
        piece.text.startsWith("\${") -> ExpressionEntry(project, "\${", Expression(project, TextElement(project, expression, null)),
                                                          TextElement(project, "}", KtTokens.LONG_TEMPLATE_ENTRY_END))
        else -> ExpressionEntry(project, "$", Expression(project, TextElement(project, expression, KtTokens.IDENTIFIER)))
      }
    })

  private class Template(project: Project?, entries: List<KtStringTemplateEntry>)
    : TextElement(project, null, KtStubElementTypes.STRING_TEMPLATE,
                  listOf<PsiElement>(TextElement(project, "\"", null)) + entries + TextElement(project, "\"", null)),
      KtStringTemplateExpression {
    override fun getEntries(): Array<KtStringTemplateEntry> = children.filterIsInstance<KtStringTemplateEntry>().toTypedArray()
  }

  private class LiteralEntry(project: Project?, text: String)
    : TextElement(project, null, null, listOf(TextElement(project, text, KtTokens.REGULAR_STRING_PART))),
      KtLiteralStringTemplateEntry

  private class ExpressionEntry(project: Project?, start: String, private val expression: KtExpression, vararg end: TextElement)
    : TextElement(project, null, null, listOf<PsiElement>(TextElement(project, start, null), expression) + end),
      KtStringTemplateEntryWithExpression {
    override fun getExpression(): KtExpression = expression
  }

  private class Expression(project: Project?, content: TextElement) : TextElement(project, null, null, listOf(content)), KtExpression
}

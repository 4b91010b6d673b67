/*
 * Offers basic completion inside Kotlin string literals and supplies the three hooks the shared
 * HdfsCompletionProvider calls. getText walks from the caret token up to its string template
 * entry, folds every entry up to and including that one with KtPathConstantFolder, and yields the
 * constant header only for a fully constant path. On a Tab completion, kotlinInsertHandler
 * rebuilds the whole string template without the rest of the string part after the caret.
 */
package org.jetbrains.hdfsplugin.pathanalysis.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.hdfsplugin.pathanalysis.util.KtPathConstantFolder
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.psi.psiUtil.endOffset
import org.jetbrains.kotlin.psi.psiUtil.startOffset

class HdfsKotlinCompletionContributor : CompletionContributor() {

    companion object {
        /**
         * Completion fires on a plain string part and also on the identifier of "$x" or the
         * closing brace of "${x}".
         */
        val tokenSet: TokenSet = TokenSet.create(
            KtTokens.IDENTIFIER,
            KtTokens.LONG_TEMPLATE_ENTRY_END,
            KtTokens.REGULAR_STRING_PART
        )

        fun getText(position: PsiElement): String? {
            val parent = position.parent ?: return null
            // An identifier sits one level deeper than a string part (inside its reference
            // expression), so its grandparent is taken as the template entry.
            val stringTemplate = (if (position.node?.elementType == KtTokens.IDENTIFIER)
                parent.parent
            else
                parent) ?: return null
            val string = stringTemplate.parent
            if (string is KtStringTemplateExpression) {
                // For "a/${x}/b" with the caret in "/b", all three entries are folded, including
                // the one holding the caret.
                val prevEntries = string.entries.takeWhile { it != stringTemplate } + stringTemplate
                val path = KtPathConstantFolder.getPath(prevEntries) ?: return null
                // Non-constant paths yield null, so the provider gets no prefix to complete from.
                return if (path.isConstantPath) path.constHeader else null
            }
            return null
        }

        object kotlinInsertHandler: InsertHandler<LookupElement> {
            // On tab completion the remainder of the string part after the caret is replaced
            override fun handleInsert(context: InsertionContext, item: LookupElement) {
                if (context.completionChar == '\t') {
                    val offset = context.selectionEndOffset
                    val element = context.file.findElementAt(offset) ?: return
                    if (element.node.elementType != KtTokens.REGULAR_STRING_PART) return

                    val parent = PsiTreeUtil.getParentOfType(element, KtStringTemplateExpression::class.java) ?: return

                    val text = parent.text
                    // Offsets are absolute in the file, so subtracting the template's start turns
                    // them into indices into its text. For "/us/fo|obar" this keeps "\"/us/fo" and
                    // appends the closing quote that follows the string part.
                    val insertExtra = text.substring(0, offset - parent.startOffset)
                    val out = text.substring(element.endOffset - parent.startOffset, text.length)

                    val res = insertExtra + out

                    // createStringTemplate adds its own quotes, so the outer pair is removed
                    // first; removeSurrounding does nothing unless both ends carry a quote.
                    val psi = KtPsiFactory(context.project).createStringTemplate(res.removeSurrounding("\""))

                    parent.replace(psi)
                }
            }
        }
    }

    init {
        val pattern = PlatformPatterns.psiElement().withElementType(tokenSet)
        extend(CompletionType.BASIC, pattern, object: HdfsCompletionProvider() {
            override fun getTextFromPosition(parameters: CompletionParameters): String? = getText(parameters.position)

            // Drops the dummy identifier the platform inserts at the caret while computing
            // completions.
            override fun getTextFromElement(position: PsiElement): String = position.text.replace("IntellijIdeaRulezzz", "")

            override fun getInsertHandler(): InsertHandler<LookupElement> = kotlinInsertHandler
        })
    }
}

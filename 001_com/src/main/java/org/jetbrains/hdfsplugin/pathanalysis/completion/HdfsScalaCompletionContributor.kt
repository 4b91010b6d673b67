/*
 * Offers basic completion inside Scala string literals, plain or interpolated.
 * ScalaPathConstantFolder evaluates the path at the caret offset, and only a constant path's
 * header is handed to the shared provider. On Tab, scalaInsertHandler drops what follows the caret
 * within the token under it and reparses the whole literal with the file's Scala features.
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
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.psiUtil.endOffset
import org.jetbrains.kotlin.psi.psiUtil.startOffset
import org.jetbrains.plugins.scala.lang.lexer.ScalaTokenTypes
import org.jetbrains.plugins.scala.lang.psi.impl.ScalaPsiElementFactory
import org.jetbrains.plugins.scala.lang.psi.impl.base.ScInterpolatedStringLiteralImpl
import org.jetbrains.plugins.scala.project.ScalaFeatures
import org.jetbrains.hdfsplugin.pathanalysis.util.ScalaPathConstantFolder

class HdfsScalaCompletionContributor : CompletionContributor() {

    companion object {
        object scalaInsertHandler: InsertHandler<LookupElement> {
            // On tab completion the remainder of the interpolated string after the caret is replaced
            override fun handleInsert(context: InsertionContext, item: LookupElement) {
                if (context.completionChar == '\t') {
                    val offset = context.selectionEndOffset
                    val element = context.file.findElementAt(offset) ?: return

                    // Unlike the Kotlin handler, this one does not check the token type; any token
                    // inside an interpolated literal qualifies.
                    val parent = PsiTreeUtil.getParentOfType(
                        element,
                        ScInterpolatedStringLiteralImpl::class.java
                    ) ?: return

                    val text = parent.text
                    // Both indices are relative to the literal's text, which includes its
                    // interpolator prefix and quotes. The text up to the caret is kept, followed
                    // by whatever of the literal lies after the token under the caret.
                    val insertExtra = text.substring(0, offset - parent.startOffset)
                    val out = text.substring(element.endOffset - parent.startOffset, text.length)

                    val res = insertExtra + out
                    // res is full literal source, not just its content, so it is reparsed as-is
                    // rather than wrapped in new quotes.
                    val psi = ScalaPsiElementFactory.createElementFromText(res, ScalaFeatures.forPsiOrDefault(parent), element.project)

                    parent.replace(psi)
                }
            }
        }
    }


    init {
        val pattern = PlatformPatterns.psiElement().withElementType(ScalaTokenTypes.STRING_LITERAL_TOKEN_SET)
        extend(CompletionType.BASIC, pattern, object: HdfsCompletionProvider() {

            override fun getTextFromElement(position: PsiElement): String {
                // Dummy identifiers are cleared before the quotes are stripped, so they do not
                // leak into the matched text.
                var res = ScalaPathConstantFolder.clearDummyIdentifiers(position.text).removeSurrounding("\"")
                if (position.node.elementType == ScalaTokenTypes.tINTERPOLATED_STRING) {
                    // removeSurrounding strips nothing unless both ends have a quote, so a leading
                    // quote still left on an interpolated token is removed here.
                    res = res.removePrefix("\"")
                }
                return res
            }

            override fun getTextFromPosition(parameters: CompletionParameters): String? {
                // The caret offset is passed along, so the path is folded only up to the caret
                // rather than over the whole literal.
                val path = ScalaPathConstantFolder.getPath(parameters.position, parameters.offset) ?: return null
                return if (path.isConstantPath) path.constHeader else null
            }

            override fun getInsertHandler(): InsertHandler<LookupElement>? = scalaInsertHandler
        })
    }

}

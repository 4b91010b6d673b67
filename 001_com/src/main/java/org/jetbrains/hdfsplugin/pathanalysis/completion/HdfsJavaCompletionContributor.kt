/*
 * Hooks the path completion into Java string literals, and only when internal features are
 * enabled. Both text hooks return the literal's content with surrounding quotes removed and
 * trimmed, so the same string serves as the typed path and as the segment text.
 */
package org.jetbrains.hdfsplugin.pathanalysis.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.TokenSet
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil

class HdfsJavaCompletionContributor : CompletionContributor() {
    companion object {
        /**
         * Matches only Java string literal tokens, so completion never fires elsewhere in Java
         * code.
         */
        val pattern: ElementPattern<PsiElement> = PlatformPatterns
            .psiElement()
            .withElementType(TokenSet.create(JavaTokenType.STRING_LITERAL))

    }

    init {
        // The flag is read once, when the contributor is constructed; if it is off then, no
        // provider is registered.
        if (BdIdeRegistryUtil.isInternalFeaturesAvailable()) {
            extend(
                CompletionType.BASIC,
                pattern,
                object : HdfsCompletionProvider() {
                    // Reuses the element-level extraction, so the path is the full literal
                    // content.
                    override fun getTextFromPosition(parameters: CompletionParameters) =
                        parameters.position.let { getTextFromElement(it) }

                    override fun getTextFromElement(position: PsiElement) =
                        position.text.removeSurrounding("\"").trim()
                }
            )
        }
    }
}

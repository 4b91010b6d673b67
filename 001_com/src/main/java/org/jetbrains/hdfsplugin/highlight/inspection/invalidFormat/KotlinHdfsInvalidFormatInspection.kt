/*
 * Kotlin binding of the invalid-format inspection, using the Kotlin highlight provider; every
 * visited call expression goes to the shared visitCall check, with no feature gate.
 */
package org.jetbrains.hdfsplugin.highlight.inspection.invalidFormat

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.hdfsplugin.highlight.kotlin.KotlinMethodCallHighlightProvider
import org.jetbrains.kotlin.descriptors.CallableDescriptor
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtValueArgument
import org.jetbrains.kotlin.psi.KtVisitorVoid

class KotlinHdfsInvalidFormatInspection : InvalidFormatInspection<KtValueArgument, KtCallExpression, CallableDescriptor>(KotlinMethodCallHighlightProvider) {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor =
        object : KtVisitorVoid() {
            // Runs for each call expression, whether or not its callee is a format method; the
            // filtering happens in visitCall.
            override fun visitCallExpression(expression: KtCallExpression) {
                visitCall(expression, holder)
            }
        }
}

/*
 * Java binding of the invalid-format inspection. It uses the Java highlight provider and routes
 * every method call expression to the shared visitCall check, but only while internal features are
 * available.
 */
package org.jetbrains.hdfsplugin.highlight.inspection.invalidFormat

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.JavaElementVisitor
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import org.jetbrains.hdfsplugin.highlight.java.JavaMethodCallHighlightProvider

class JavaHdfsInvalidFormatInspection : InvalidFormatInspection<PsiExpression, PsiMethodCallExpression, PsiMethod>(JavaMethodCallHighlightProvider) {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        // When internal features are unavailable, the empty visitor is returned, so no Java call
        // is inspected at all.
        return if (!BdIdeRegistryUtil.isInternalFeaturesAvailable())
            PsiElementVisitor.EMPTY_VISITOR
        else object : JavaElementVisitor() {
            override fun visitMethodCallExpression(expression: PsiMethodCallExpression) {
                visitCall(expression, holder)
            }
        }
    }
}

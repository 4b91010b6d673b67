/*
 * Scala binding of the invalid-format inspection, using the Scala highlight provider and sending
 * each visited method call to the shared visitCall check; it has no feature gate.
 */
package org.jetbrains.hdfsplugin.highlight.inspection.invalidFormat

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.hdfsplugin.highlight.scala.ScalaMethodCallHighlightProvider
import org.jetbrains.plugins.scala.lang.psi.api.ScalaElementVisitor
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScExpression
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScMethodCall
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScFunction

class ScalaHdfsInvalidFormatInspection : InvalidFormatInspection<ScExpression, ScMethodCall, ScFunction>(ScalaMethodCallHighlightProvider){
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        return object : ScalaElementVisitor() {
            override fun visitMethodCallExpression(call: ScMethodCall?) {
                // The Scala visitor may pass a null call; such visits return without checking
                // anything.
                visitCall(call ?: return, holder)
            }
        }
    }
}

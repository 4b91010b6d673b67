/*
 * Reports wrong-path problems in Scala code by visiting each method call and handing it, with the
 * problems holder and this inspection, to every registered Scala highlight provider. File refresh
 * scheduling is inherited from PathDependentInspection.
 */
package org.jetbrains.hdfsplugin.highlight.inspection.wrongPath

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import org.jetbrains.hdfsplugin.highlight.scala.ScalaMethodCallHighlightProvider
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import org.jetbrains.plugins.scala.lang.psi.api.ScalaElementVisitor
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScMethodCall

class HdfsScalaWrongPathInspection : PathDependentInspection() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    // If internal features are unavailable, an empty visitor is returned and no Scala call is
    // checked.
    if (!BdIdeRegistryUtil.isInternalFeaturesAvailable())
      return PsiElementVisitor.EMPTY_VISITOR

    return object : ScalaElementVisitor() {
      override fun visitMethodCallExpression(call: ScMethodCall?) {
        // The Scala visitor API types the call as nullable, so a null call is skipped before it
        // reaches the providers.
        call ?: return

        ScalaMethodCallHighlightProvider.highlights.forEach {
          it.processMethodCall(call, holder, this@HdfsScalaWrongPathInspection)
        }
      }
    }
  }

  override fun getStaticDescription(): String = HdfsMessagesBundle.message("scala.wrong.path.inspection.description")
}

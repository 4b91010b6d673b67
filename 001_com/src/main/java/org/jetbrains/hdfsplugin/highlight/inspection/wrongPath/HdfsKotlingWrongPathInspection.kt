/*
 * Reports wrong-path problems in Kotlin code by visiting each call expression and handing it, with
 * the problems holder and this inspection, to every registered Kotlin highlight provider. File
 * refresh scheduling is inherited from PathDependentInspection.
 */
package org.jetbrains.hdfsplugin.highlight.inspection.wrongPath

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import org.jetbrains.hdfsplugin.highlight.kotlin.KotlinMethodCallHighlightProvider
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtVisitorVoid

class HdfsKotlingWrongPathInspection : PathDependentInspection() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    // Without internal features, an empty visitor is returned, so nothing is reported.
    if (!BdIdeRegistryUtil.isInternalFeaturesAvailable())
      return PsiElementVisitor.EMPTY_VISITOR

    return object : KtVisitorVoid() {
      override fun visitCallExpression(expression: KtCallExpression) {
        KotlinMethodCallHighlightProvider.highlights.forEach {
          // This inspection is passed along as a PathDependentHighlighter, so a provider can queue
          // the file for a later restart.
          it.processMethodCall(expression, holder, this@HdfsKotlingWrongPathInspection)
        }
      }
    }
  }

  override fun getStaticDescription(): String = HdfsMessagesBundle.message("kotlin.wrong.path.inspection.description")
}

/*
 * Reports wrong-path problems in Java code by visiting each method call expression and passing it,
 * together with the problems holder and this inspection, to every registered Java highlight
 * provider. File refresh scheduling is inherited from PathDependentInspection.
 */
package org.jetbrains.hdfsplugin.highlight.inspection.wrongPath

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.JavaElementVisitor
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiMethodCallExpression
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import org.jetbrains.hdfsplugin.highlight.java.JavaMethodCallHighlightProvider
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class HdfsJavaWrongPathInspection : PathDependentInspection() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    // When internal features are unavailable, an empty visitor is returned, so no call is
    // inspected.
    if (!BdIdeRegistryUtil.isInternalFeaturesAvailable())
      return PsiElementVisitor.EMPTY_VISITOR

    return object : JavaElementVisitor() {
      override fun visitMethodCallExpression(expression: PsiMethodCallExpression) {
        JavaMethodCallHighlightProvider.highlights.forEach {
          // This inspection is passed along as a PathDependentHighlighter that can queue the file
          // for re-highlighting later.
          it.processMethodCall(expression, holder, this@HdfsJavaWrongPathInspection)
        }
      }
    }
  }

  override fun getStaticDescription(): String = HdfsMessagesBundle.message("java.wrong.path.inspection.description")
}

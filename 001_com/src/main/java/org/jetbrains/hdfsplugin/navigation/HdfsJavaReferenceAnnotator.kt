/*
 * Highlights Java literals that carry an HdfsReference as inactive hyperlinks with a "click to
 * navigate" tooltip. annotate stores the holder in a field and then visits the element, so
 * visitLiteralExpression reports through the holder from the latest annotate call. Both entry
 * points do nothing unless internal features are enabled.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.psi.JavaElementVisitor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLiteralExpression
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle

@Suppress("NullableProblems")
class HdfsJavaReferenceAnnotator : JavaElementVisitor(), Annotator {
  /**
   * Null until the first annotate call, so the safe calls below skip annotation in that case.
   */
  private var myHolder: AnnotationHolder? = null

  override fun annotate(element: PsiElement, holder: AnnotationHolder) {
    if (!BdIdeRegistryUtil.isInternalFeaturesAvailable())
      return

    myHolder = holder
    element.accept(this)
  }

  override fun visitLiteralExpression(expression: PsiLiteralExpression) {
    if (!BdIdeRegistryUtil.isInternalFeaturesAvailable())
      return
    // The annotation spans the whole literal, not just the reference's own range.
    if (expression.references.any { it is HdfsReference }) {
      val annotationBuilder = myHolder?.newAnnotation(HighlightSeverity.INFORMATION, MessagesBundle.message("rfs.click.to.navigate"))
        ?.range(expression.textRange)
      annotationBuilder?.textAttributes(CodeInsightColors.INACTIVE_HYPERLINK_ATTRIBUTES)
      annotationBuilder?.create()
    }
  }
}

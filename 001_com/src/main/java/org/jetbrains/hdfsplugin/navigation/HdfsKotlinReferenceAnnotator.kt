/*
 * Marks Kotlin string templates that carry an HdfsReference as inactive hyperlinks with a
 * navigation tooltip. annotate saves the holder and then visits the element, so
 * visitStringTemplateExpression reports to the holder from the current call. No internal-features
 * check is made here.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.psi.PsiElement
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.psi.KtVisitorVoid

@Suppress("NullableProblems")
class HdfsKotlinReferenceAnnotator : KtVisitorVoid(), Annotator {
  /**
   * Null before the first annotate call, so the safe calls below skip annotation in that case.
   */
  private var myHolder: AnnotationHolder? = null

  override fun annotate(element: PsiElement, holder: AnnotationHolder) {
    myHolder = holder
    element.accept(this)
  }

  override fun visitStringTemplateExpression(expression: KtStringTemplateExpression) {
    if (expression.references.any { it is HdfsReference }) {
      val annotationBuilder = myHolder?.newAnnotation(HighlightSeverity.INFORMATION, MessagesBundle.message("rfs.click.to.navigate"))
        ?.range(expression.textRange)
      annotationBuilder?.textAttributes(CodeInsightColors.INACTIVE_HYPERLINK_ATTRIBUTES)
      annotationBuilder?.create()
    }
  }
}

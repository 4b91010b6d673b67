/*
 * Marks Scala literals that carry an HdfsReference with an informational annotation styled as an
 * inactive hyperlink. annotate stores the holder in a field and then sends the element to this
 * visitor, so visitLiteral relies on annotate having set that field first.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.psi.PsiElement
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.jetbrains.plugins.scala.lang.psi.api.ScalaElementVisitor
import org.jetbrains.plugins.scala.lang.psi.api.base.ScLiteral

class HdfsScalaReferenceAnnotator : ScalaElementVisitor(), Annotator {
  private var myHolder: AnnotationHolder? = null

  override fun annotate(element: PsiElement, holder: AnnotationHolder) {
    myHolder = holder
    element.accept(this)
  }

  override fun visitLiteral(expression: ScLiteral?) {
    // Only the first HdfsReference is checked for; the annotation then spans the whole literal
    // rather than that reference's range.
    val hdfsReference = expression?.references?.firstOrNull { it is HdfsReference }
    if (hdfsReference != null) {
      val annotationBuilder = myHolder?.newAnnotation(HighlightSeverity.INFORMATION, MessagesBundle.message("rfs.click.to.navigate"))
        ?.range(expression.textRange)

      annotationBuilder?.textAttributes(CodeInsightColors.INACTIVE_HYPERLINK_ATTRIBUTES)
      annotationBuilder?.create()
    }
  }
}

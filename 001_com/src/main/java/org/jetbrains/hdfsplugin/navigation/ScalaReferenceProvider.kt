/*
 * Passes Scala string literals to the shared HDFS reference lookup with one pair of surrounding
 * quotes removed; other elements and non-string literals yield null.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.psi.PsiElement
import org.jetbrains.plugins.scala.lang.psi.api.base.ScLiteral

class ScalaReferenceProvider : HdfsReferenceProviderBase() {
  override fun getPathFromElement(element: PsiElement): String? {
    val scalaLiteral = element as? ScLiteral
    if (scalaLiteral?.isString == true) {
      return scalaLiteral.text.removeSurrounding("\"")
    }
    else {
      return null
    }
  }
}

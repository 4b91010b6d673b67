/*
 * Passes Java literal expressions to the shared HDFS reference lookup with one pair of surrounding
 * quotes removed; any other element yields null.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.java.stubs.JavaStubElementTypes

class JavaReferenceProvider : HdfsReferenceProviderBase() {
  override fun getPathFromElement(element: PsiElement): String? {
    if (JavaStubElementTypes.LITERAL_EXPRESSION == element.node.elementType) {
      return element.text.removeSurrounding("\"")
    }
    else {
      return null
    }
  }
}

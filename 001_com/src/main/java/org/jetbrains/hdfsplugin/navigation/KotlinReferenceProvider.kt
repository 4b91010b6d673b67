/*
 * Passes Kotlin string templates to the shared HDFS reference lookup with one pair of surrounding
 * quotes removed; any other element yields null.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.stubs.elements.KtStubElementTypes

class KotlinReferenceProvider : HdfsReferenceProviderBase() {
  override fun getPathFromElement(element: PsiElement): String? {
    if (element.node.elementType == KtStubElementTypes.STRING_TEMPLATE) {
      return element.text.removeSurrounding("\"")
    }
    else {
      return null
    }
  }
}

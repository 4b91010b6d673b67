/*
 * Attaches ScalaReferenceProvider to every Scala literal; the provider itself returns no path for
 * non-string literals, so this pattern can stay broad.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import org.jetbrains.plugins.scala.lang.psi.api.base.ScLiteral

class HdfsScalaReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(ScLiteral::class.java), ScalaReferenceProvider())
  }
}

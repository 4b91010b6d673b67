/*
 * Registers KotlinReferenceProvider for any PSI element without an internal-features check, so
 * Kotlin references are contributed whatever that setting is.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

@Suppress("NullableProblems")
class HdfsKotlinReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(), KotlinReferenceProvider())
  }
}

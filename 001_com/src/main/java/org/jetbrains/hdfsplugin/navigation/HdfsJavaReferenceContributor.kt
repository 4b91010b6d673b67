/*
 * Registers JavaReferenceProvider for any PSI element, but only if internal features are enabled
 * at registration time; otherwise no Java HdfsReference is ever contributed.
 */
package org.jetbrains.hdfsplugin.navigation

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil

@Suppress("NullableProblems")
class HdfsJavaReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    if (!BdIdeRegistryUtil.isInternalFeaturesAvailable())
      return
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(), JavaReferenceProvider())
  }
}

/*
 * Collects registered providers that produce a string from a PSI element for a given driver.
 * Callers pick them by file through canProcess or by class, and the extension list is read again
 * on each access.
 */
package com.jetbrains.bigdatatools.common.rfs.codeanalysis

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.InternalFeature

interface RfsStringProvider {
  fun canProcess(file: PsiFile): Boolean
  fun getRfsString(element: PsiElement, driver: Driver): String?

  companion object {
    private val EP_NAME = ExtensionPointName.create<RfsStringProvider>("com.intellij.bigdatatools.rfs.codeanalysis.rfsStringProvider")

    // Internal-only providers are hidden unless internal features are enabled
    val all: List<RfsStringProvider>
      get() = if (BdIdeRegistryUtil.isInternalFeaturesAvailable()) EP_NAME.extensionList
      else EP_NAME.extensionList.filter { it !is InternalFeature }

    // Returns the first visible provider of that class, so an internal provider hidden by the
    // registry check gives null.
    fun getInstance(clazz: Class<out RfsStringProvider>): RfsStringProvider? = all.filterIsInstance(clazz).firstOrNull()

    fun getForFile(file: PsiFile): List<RfsStringProvider> = all.filter { it.canProcess(file) }
  }
}

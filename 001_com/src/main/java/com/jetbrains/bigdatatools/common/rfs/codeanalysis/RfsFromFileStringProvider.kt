/*
 * Plugins that find remote path strings in a PSI file: the cache-warming pass checks canProcess,
 * then collects occurrences from provideStrings. collectFromElement is a shared helper that asks
 * string providers for each driver.
 */
package com.jetbrains.bigdatatools.common.rfs.codeanalysis

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.InternalFeature

/**
 * Extracting references using literals or supported provider stringProviders
 */
interface RfsFromFileStringProvider {
  fun canProcess(file: PsiFile): Boolean
  fun provideStrings(file: PsiFile, drivers: Iterable<Driver>): List<RfsPathOccurrence>

  companion object {
    private val EP_NAME = ExtensionPointName.create<RfsFromFileStringProvider>("com.intellij.bigdatatools.rfs.codeanalysis.rfsFromFileStringProvider")

    fun getAll() : List<RfsFromFileStringProvider>{
      return if (BdIdeRegistryUtil.isInternalFeaturesAvailable())
        EP_NAME.extensionList
      else
        EP_NAME.extensionList.filterNot { it is InternalFeature }
    }

    // Returns the first registered provider that is an instance of clazz, after the
    // internal-feature filter, or null.
    fun getInstance(clazz: Class<out RfsFromFileStringProvider>): RfsFromFileStringProvider? =
      getAll().firstOrNull { clazz.isInstance(it) }

    fun collectFromElement(
      res: MutableList<RfsPathOccurrence>,
      element: PsiElement,
      drivers: Iterable<Driver>,
      stringProviders: List<RfsStringProvider>
    ) {
      // Each driver adds at most one occurrence: the first non-null string from stringProviders,
      // in list order, wins; an element matched by two drivers yields two entries.
      for (driver in drivers) {
        val path = stringProviders.firstNotNullOfOrNull { rfsStringProvider ->
          rfsStringProvider.getRfsString(element, driver)
        }
        if (path != null) res += RfsPathOccurrence(element, driver, path)
      }
    }
  }
}

/*
 * Hooks that receive each remote path found in a file with its driver; the cache-warming pass
 * calls expandPath on every one after caching it.
 */
package com.jetbrains.bigdatatools.common.rfs.codeanalysis

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.InternalFeature

interface RfsExpandedPathInitializer {
  fun expandPath(path: String, driver: Driver)
  companion object {
    private val EP_NAME = ExtensionPointName.create<RfsExpandedPathInitializer>("com.intellij.bigdatatools.rfs.codeanalysis.rfsExpandedPathInitializer")

    fun getAll() : List<RfsExpandedPathInitializer>{
      // InternalFeature implementations are included only when internal features are enabled.
      return if (BdIdeRegistryUtil.isInternalFeaturesAvailable())
        EP_NAME.extensionList
      else
        EP_NAME.extensionList.filterNot { it is InternalFeature }
    }
  }
}

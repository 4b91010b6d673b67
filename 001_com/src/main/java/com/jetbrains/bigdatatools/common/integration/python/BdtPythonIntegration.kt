/*
 * Exposes Python interpreter features only when an implementation is registered at the extension
 * point; getInstance returns null when none is, and isEnabled reports exactly that.
 */
package com.jetbrains.bigdatatools.common.integration.python

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

@Suppress("UnstableApiUsage")
interface BdtPythonIntegration {
  fun createPySdChoosingComponent(project: Project): PySdkChoosingComponent

  fun mergeEnvWithVenvParams(sdkHome: String, envParams: MutableMap<String, String>): MutableMap<String, String>

  companion object {
    private val EXTENSION_POINT_NAME = ExtensionPointName.create<BdtPythonIntegration>("com.intellij.bigdatatools.integration.python")

    fun getInstance(): BdtPythonIntegration? {
      // With several registered implementations, the first one wins.
      return EXTENSION_POINT_NAME.extensions.firstOrNull()
    }

    fun isEnabled() = getInstance() != null
  }
}

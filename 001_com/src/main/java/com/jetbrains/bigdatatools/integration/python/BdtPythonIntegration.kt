/*
 * Exposes optional Python support through the first registered extension. Callers check isEnabled,
 * or null-test instance, before asking it for an interpreter chooser or for environment variables
 * that include a virtualenv.
 */
package com.jetbrains.bigdatatools.integration.python

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface BdtPythonIntegration {
  companion object {
    private val EXTENSION_POINT_NAME: ExtensionPointName<BdtPythonIntegration> =
      ExtensionPointName.create("com.intellij.bigdatatools.integration.python")

    val isEnabled: Boolean
      get() = instance != null

    /**
     * Evaluated on each access rather than cached.
     */
    val instance: BdtPythonIntegration?
      get() = EXTENSION_POINT_NAME.extensions.firstOrNull()
  }

  fun createPySdChoosingComponent(project: Project): PySdkChoosingComponent

  fun mergeEnvWithVenvParams(sdkHome: String, envParams: Map<String, String>): MutableMap<String, String>
}

/*
 * Backs the Python integration with the Python plugin. It builds the interpreter combo box and
 * combines the caller's environment variables with the ones a virtualenv's activation sets.
 */
package com.jetbrains.bigdatatools.integration.python.impl

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.integration.python.BdtPythonIntegration
import com.jetbrains.bigdatatools.integration.python.PySdkChoosingComponent
import com.jetbrains.python.sdk.PySdkUtil

class BdtPythonIntegrationImpl : BdtPythonIntegration {
  override fun createPySdChoosingComponent(project: Project): PySdkChoosingComponent =
    PySdkChoosingComponentImpl(project)

  override fun mergeEnvWithVenvParams(sdkHome: String, envParams: Map<String, String>): MutableMap<String, String> {
    // Variables that activating the virtualenv at sdkHome would set.
    val venvParams = PySdkUtil.activateVirtualEnv(sdkHome)
    return PySdkUtil.mergeEnvVariables(envParams, venvParams)
  }
}

/*
 * Implements the extension point. It hands out a combo-box interpreter chooser for a project, and
 * it merges the caller's environment variables with those PySdkUtil derives for activating the
 * virtual environment at an SDK home.
 */
package com.jetbrains.bigdatatools.common.integration.python.impl

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.integration.python.BdtPythonIntegration
import com.jetbrains.bigdatatools.common.integration.python.PySdkChoosingComponent
import com.jetbrains.python.sdk.PySdkUtil

@Suppress("UnstableApiUsage")
class BdtPythonIntegrationImpl : BdtPythonIntegration {
  override fun createPySdChoosingComponent(project: Project): PySdkChoosingComponent {
    return PySdkChoosingComponentImpl(project)
  }

  override fun mergeEnvWithVenvParams(sdkHome: String, envParams: MutableMap<String, String>): MutableMap<String, String> {
    val venvParams = PySdkUtil.activateVirtualEnv(sdkHome)
    return PySdkUtil.mergeEnvVariables(envParams, venvParams)
  }
}

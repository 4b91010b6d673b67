package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.dependency.model.NoteDependency
import com.intellij.bigdatatools.zeppelin.dependency.resolver.CustomDependencyResolveProvider
import com.intellij.openapi.module.Module

class PythonCustomDependencyResolveProvider : CustomDependencyResolveProvider {
  /**
   * SDK indexing goes through a project-wide service. Facet restoration then runs per module
   * through a new resolver created for this module.
   */
  override fun runDependencyResolve(module: Module, customDeps: List<NoteDependency>) {
    val project = module.project
    val pythonService = ZeppelinPythonDependenciesService.getInstance(project)
    pythonService.indexPythonSdks()

    val resolver = ZeppelinPythonDependencyResolver(module)
    resolver.restorePythonFacet()
  }
}

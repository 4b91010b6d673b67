package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.dependency.model.NoteDependency
import com.intellij.bigdatatools.zeppelin.dependency.resolver.CustomDependencyResolveProvider
import com.intellij.openapi.module.Module

class PythonCustomDependencyResolveProvider : CustomDependencyResolveProvider {
  /**
   * SDK indexing goes through a project-wide service; once it is done, facet restoration runs per module
   * through a new resolver created for this module.
   */
  override fun runDependencyResolve(module: Module, customDeps: List<NoteDependency>) {
    val project = module.project
    val pythonService = ZeppelinPythonDependenciesService.getInstance(project)
    pythonService.indexPythonSdks().get()

    val resolver = ZeppelinPythonDependencyResolver(module)
    resolver.restorePythonFacet()
  }
}

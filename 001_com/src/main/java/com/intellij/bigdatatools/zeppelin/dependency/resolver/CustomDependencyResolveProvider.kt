package com.intellij.bigdatatools.zeppelin.dependency.resolver

import com.intellij.bigdatatools.zeppelin.dependency.model.NoteDependency
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module

/**
 * Resolves the dependencies of a note's module that are no Maven libraries (such as Python packages), after the
 * module is synchronized.
 */
interface CustomDependencyResolveProvider {
  fun runDependencyResolve(module: Module, customDeps: List<NoteDependency>)

  companion object {
    val EP_NAME = ExtensionPointName.create<CustomDependencyResolveProvider>("com.intellij.bigdatatools.zeppelin.customDependencyResolveProvider")
  }
}

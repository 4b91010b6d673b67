/*
 * Supplies PySpark builtin PSI only when the relevant Python SDK has a package named
 * "pyspark-stubs" installed, and otherwise answers null. The SDK is the project SDK when no module
 * is given, or the module's Python facet SDK when one is. When the package list is not yet cached
 * and the call is on the dispatch thread or under read access, a refresh is started on a pooled
 * thread and the check fails for now, so a later call can succeed. The session and SQL context
 * snippets are replaced with stub-friendly constructors, while zCode keeps the inherited text.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.PsiElement
import com.jetbrains.python.facet.PythonFacetConfiguration
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.sdk.PythonSdkUtil

class StubsPySparkBuiltinsHolder : ZeppelinPySparkBuiltinsPsiHolder() {

  /**
   * The module supplier is called here for the check, and the same supplier is passed on to the
   * parent lookup.
   */
  override fun getPsiFor(name: String, project: Project, module: () -> Module?): PsiElement? {
    if (!isAvailable(project, module())) return null
    return super.getPsiFor(name, project, module)
  }

  private fun isAvailable(project: Project, module: Module?): Boolean {
    // With no module, a project SDK that is not a Python SDK counts as none; with a module, a
    // missing facet or a facet without an SDK makes the check fail.
    val sdk: Sdk = (if (module == null) {
                      ProjectRootManager.getInstance(project).projectSdk?.takeIf { PythonSdkUtil.isPythonSdk(it) }
                    }
                    else {
                      val facet = ZeppelinPythonDependencyResolver.findFacet(module) ?: return false
                      (facet.configuration as PythonFacetConfiguration).sdk
                    })
                 ?: return false

    val pm = PyPackageManager.getInstance(sdk)
    val installedPackages = pm.packages
                            ?: when {
                              // Refreshing blocks, so it is moved off the dispatch thread and out
                              // of read actions.
                              ApplicationManager.getApplication().isDispatchThread || ApplicationManager.getApplication().isReadAccessAllowed -> {
                                ApplicationManager.getApplication().executeOnPooledThread {
                                  pm.refreshAndGetPackages(false)
                                }

                                return false // use later
                              }
                              else -> {
                                pm.refreshAndGetPackages(false)
                              }
                            }
    pm.refreshAndGetPackages(false)
    // Only an exact package name match counts.
    return installedPackages.any { pack -> pack.name == "pyspark-stubs" }
  }

  override val zCode: String
    get() = super.zCode

  override val sparkSessionCode: String
    get() = """from pyspark.sql import SparkSession 
spark = SparkSession()
"""

  override val sqlContextCode: String
    get() =
    """from pyspark.sql import SQLContext 
sqlContext = SQLContext()"""


}

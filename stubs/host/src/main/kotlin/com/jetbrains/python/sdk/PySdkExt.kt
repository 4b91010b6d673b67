// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.sdk

import com.intellij.execution.ExecutionException
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkAdditionalData
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil
import com.intellij.openapi.vfs.LocalFileSystem

/** The module a Python SDK was made for. */
class PythonSdkAdditionalData(val associatedModulePath: String?) : SdkAdditionalData

/** Runs the task that makes an interpreter (a virtual environment) and gives an SDK of it; null when it makes none. */
fun createSdkByGenerateTask(generateSdkHomePath: Task.WithResult<String, ExecutionException>, existingSdks: List<Sdk>,
                            baseSdk: Sdk?, associatedProjectPath: String?, suggestedSdkName: String?): Sdk? {
  val home = ProgressManager.getInstance().run(generateSdkHomePath)
  val homeFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(home) ?: return null
  return SdkConfigurationUtil.setupSdk(existingSdks.toTypedArray(), homeFile, PythonSdkType.getInstance(), false,
                                       PythonSdkAdditionalData(associatedProjectPath), suggestedSdkName)
}

fun Sdk.associateWithModule(module: Module?, newProjectPath: String?) {
  (this as? ProjectJdkImpl)?.sdkAdditionalData = PythonSdkAdditionalData(module?.contentRoots?.firstOrNull()?.path ?: newProjectPath)
}

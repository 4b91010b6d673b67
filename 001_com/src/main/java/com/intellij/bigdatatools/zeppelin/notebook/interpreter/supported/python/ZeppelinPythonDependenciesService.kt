/*
 * A project service that, on a pooled thread, scans suggested Python SDK homes for one Python 2
 * and one Python 3 interpreter. It passes whatever paths it has found to each new
 * ZeppelinPythonDependencyResolver. A resolver created before indexing finishes, or when nothing
 * matches, gets null for the missing version.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor
import java.io.File
import java.util.concurrent.Future

@Suppress("TYPE_MISMATCH")
class ZeppelinPythonDependenciesService {
  /**
   * Volatile because the pooled indexing thread writes these fields while getDependenciesResolver
   * may read them on another thread.
   */
  @Volatile
  private var python2Path: String? = null
  @Volatile
  private var python3Path: String? = null

  fun getDependenciesResolver(module: Module, afterFixRunnable: Runnable?) =
    ZeppelinPythonDependencyResolver(module = module, python2Path, python3Path, afterFixRunnable)

  fun indexPythonSdks(): Future<*> =
    ApplicationManager.getApplication().executeOnPooledThread {
      val pythonSdkType = PythonSdkType.getInstance()
      pythonSdkType.suggestHomePaths().forEach l@{
        // Once both versions are found, each remaining path is skipped. Until then, every later
        // valid home of a level overwrites the earlier one.
        if (python2Path != null && python3Path != null)
          return@l
        try {
          // A path that is null, missing on disk, or not a valid SDK home is ignored, as is any
          // path whose checks throw.
          if (it != null && File(it).exists() && pythonSdkType.isValidSdkHome(it)) {
            val flavor = PythonSdkFlavor.getFlavor(it)
            val version = flavor?.getVersionString(it)
            // A home whose flavor or version cannot be read is skipped. Levels that are neither
            // Python 2 nor Py3K set nothing.
            if (version != null) {
              val languageLevel = flavor.getLanguageLevelFromVersionString(version)
              if (languageLevel.isPython2)
                python2Path = it
              else if (languageLevel.isPy3K)
                python3Path = it
            }

          }
        }
        catch (e: Exception) {
          // ignore
        }
      }
    }

  companion object {
    fun getInstance(project: Project): ZeppelinPythonDependenciesService {
      return project.service()
    }

    fun getResolver(module: Module, afterFixRunnable: Runnable?): ZeppelinPythonDependencyResolver {
      return getInstance(module.project)
        .getDependenciesResolver(module = module, afterFixRunnable = afterFixRunnable)
    }
  }
}

// Stand-in for the IDE host, written from this project's calls.
package com.jetbrains.python.sdk

import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.projectRoots.Sdk
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** A Python interpreter found on disk, not configured in the IDE. */
open class PyDetectedSdk(private val path: String) : Sdk {
  override fun getName(): String = path

  override fun getHomePath(): String = path

  override fun equals(other: Any?): Boolean = other is PyDetectedSdk && other.path == path

  override fun hashCode(): Int = path.hashCode()

  override fun toString(): String = path
}

/** The Python SDKs of the SDK table (the host configures none of its own). */
object PythonSdkUtil {
  @JvmStatic
  fun getAllSdks(): List<Sdk> = ProjectJdkTable.getInstance().getSdksOfType(PythonSdkType.getInstance())

  @JvmStatic
  fun isPythonSdk(sdk: Sdk): Boolean = sdk.sdkType is PythonSdkType
}

/** Virtual environments first, then newer interpreters. */
class PreferredSdkComparator : Comparator<Sdk> {
  override fun compare(o1: Sdk, o2: Sdk): Int {
    val venv = isVirtualEnv(o2.homePath).compareTo(isVirtualEnv(o1.homePath))
    return if (venv != 0) venv else (o2.homePath ?: "").compareTo(o1.homePath ?: "")
  }
}

object PySdkUtil {
  /** The variables that activating the virtual environment of the interpreter sets: VIRTUAL_ENV and PATH. */
  @JvmStatic
  fun activateVirtualEnv(sdkHome: String): Map<String, String> {
    val bin = File(sdkHome).absoluteFile.parentFile ?: return emptyMap()
    val root = bin.parentFile ?: return emptyMap()
    if (!File(root, "pyvenv.cfg").isFile) return emptyMap()
    return mapOf("VIRTUAL_ENV" to root.path, "PATH" to bin.path + File.pathSeparator + (System.getenv("PATH") ?: ""))
  }

  /** Values of the second map win; PATH entries of both are kept, the second's first. */
  @JvmStatic
  fun mergeEnvVariables(environment: Map<String, String>, extra: Map<String, String>): MutableMap<String, String> {
    val result = LinkedHashMap(environment)
    for ((key, value) in extra) {
      val old = result[key]
      result[key] = if (key == "PATH" && old != null && old != value) value + File.pathSeparator + old else value
    }
    return result
  }
}

/** Interpreters on PATH and in the virtual environments (venv, .venv) of the folder. */
fun findAllPythonSdks(baseDir: Path?): List<Sdk> {
  val found = LinkedHashSet<String>()
  baseDir?.let { base ->
    listOf("venv", ".venv", "env").map { base.resolve(it).resolve("bin").resolve("python") }
      .filter { Files.isExecutable(it) }.forEach { found.add(it.toString()) }
  }
  (System.getenv("PATH") ?: "").split(File.pathSeparator).filter { it.isNotBlank() }.forEach { dir ->
    listOf("python3", "python").map { File(dir, it) }.filter { it.isFile && it.canExecute() }.forEach { found.add(it.path) }
  }
  return found.map { PyDetectedSdk(it) }
}

internal fun isVirtualEnv(path: String?): Boolean =
  path != null && File(path).absoluteFile.parentFile?.parentFile?.let { File(it, "pyvenv.cfg").isFile } == true

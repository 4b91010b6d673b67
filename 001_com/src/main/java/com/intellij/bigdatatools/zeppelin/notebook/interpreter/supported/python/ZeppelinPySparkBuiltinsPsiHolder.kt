/*
 * Resolves the names of the notebook's predefined Python variables to synthetic PSI elements,
 * building each from class code assembled by PythonCodeStore followed by one instantiating
 * assignment. Each name has its own CachedPsiBuiltin, which parses its code on the first getPsiFor
 * call and returns the assignment's target expression. It rebuilds that element after the module
 * stored on its file is disposed. The code strings are open vals read through lambdas only at
 * build time, so a subclass's overridden values are the ones parsed.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyTargetExpression

open class ZeppelinPySparkBuiltinsPsiHolder : PySparkBuiltinsPsiHolder {
  /**
   * The instantiation must be the first top-level assignment in the text, because CachedPsiBuiltin
   * takes the target of the first PyAssignmentStatement it finds.
   */
  protected open val zCode: String = PythonCodeStore.assemblySyntheticClassCode("PyZeppelinContext", PythonCodeStore.zSignatures) + """
z = PyZeppelinContext()
"""

  protected open val sparkSessionCode: String = PythonCodeStore.assemblySyntheticClassCode("SparkSession",
                                                                                           PythonCodeStore.sparkSessionSignatures) + """
spark = SparkSession()
"""

  protected open val sqlContextCode: String = PythonCodeStore.assemblySyntheticClassCode("SQLContext",
                                                                                         PythonCodeStore.sqlContextSignatures) + """
sqlContext = SQLContext()
"""

  protected open val sEnvCode: String = PythonCodeStore.assemblySyntheticClassCode("StreamExecutionEnvironment", PythonCodeStore.sEnvSignatures) +
                                        "s_env = StreamExecutionEnvironment()\n"

  protected open val bEnvCode: String = PythonCodeStore.assemblySyntheticClassCode("ExecutionEnvironment", PythonCodeStore.bEnvSignatures) +
                                        "b_env = ExecutionEnvironment()\n"

  /**
   * TableEnvironment is emitted before StreamTableEnvironment, whose assembly receives it as the
   * third argument. Kept private because it is shared by stEnvCode and stEnv2Code.
   */
  private val streamTableCode: String = PythonCodeStore.assemblySyntheticClassCode("TableEnvironment",
                                                                                   PythonCodeStore.tableEnvSignatures) +
                                        PythonCodeStore.assemblySyntheticClassCode("StreamTableEnvironment",
                                                                                   PythonCodeStore.stEnvSignatures, "TableEnvironment")

  private val batchTableCode: String = PythonCodeStore.assemblySyntheticClassCode("TableEnvironment",
                                                                                  PythonCodeStore.tableEnvSignatures) +
                                       PythonCodeStore.assemblySyntheticClassCode("BatchTableEnvironment",
                                                                                  PythonCodeStore.btEnvSignatures, "TableEnvironment")

  protected open val stEnvCode: String = streamTableCode + "st_env = StreamTableEnvironment()\n"

  protected open val btEnvCode: String = batchTableCode + "bt_env = BatchTableEnvironment()\n"

  /**
   * Differs from stEnvCode only in the variable name, so st_env and st_env_2 get separate files
   * and elements.
   */
  protected open val stEnv2Code: String = streamTableCode + "st_env_2 = StreamTableEnvironment()\n"

  protected open val btEnv2Code: String = batchTableCode + "bt_env_2 = BatchTableEnvironment()\n"

  /**
   * The lambda defers reading the open val until the first build, after subclass initialization
   * has finished.
   */
  private val z = CachedPsiBuiltin { zCode }
  private val sqlContext = CachedPsiBuiltin { sqlContextCode }
  private val spark = CachedPsiBuiltin { sparkSessionCode }
  private val sEnv = CachedPsiBuiltin { sEnvCode }
  private val bEnv = CachedPsiBuiltin { bEnvCode }
  private val stEnv = CachedPsiBuiltin { stEnvCode }
  private val btEnv = CachedPsiBuiltin { btEnvCode }
  private val stEnv2 = CachedPsiBuiltin { stEnv2Code }
  private val btEnv2 = CachedPsiBuiltin { btEnv2Code }

  /**
   * Names match exactly; any other name returns null. The module lambda is invoked only when an
   * element is actually built.
   */
  override fun getPsiFor(name: String, project: Project, module: () -> Module?): PsiElement? {
    return when (name) {
      "z" -> z.initOrGet(project, module)
      "sqlContext" -> sqlContext.initOrGet(project, module)
      "spark" -> spark.initOrGet(project, module)
      "b_env" -> bEnv.initOrGet(project, module)
      "s_env" -> sEnv.initOrGet(project, module)
      "bt_env" -> btEnv.initOrGet(project, module)
      "st_env" -> stEnv.initOrGet(project, module)
      "bt_env_2" -> btEnv2.initOrGet(project, module)
      "st_env_2" -> stEnv2.initOrGet(project, module)
      else -> null
    }
  }

  /**
   * Holds one lazily built element per code string, safe to request from several threads at once.
   */
  protected class CachedPsiBuiltin(private val code: () -> String) {
    /**
     * Volatile so the unlocked read in cached() sees an element fully published by another thread.
     */
    @Volatile
    private var element: PsiElement? = null
    fun initOrGet(project: Project, module: () -> Module?): PsiElement? {
      // The fast path skips the lock; the second check inside the lock stops concurrent callers
      // from parsing the same code twice.
      cached()?.let { return it }
      synchronized(this) {
        cached()?.let { return it }
        // For example, from "z = PyZeppelinContext()" it takes the assignment and then its target
        // "z". If no assignment or target is found, null is cached, and the next call tries again.
        val built = PsiFileFactory.getInstance(project)
          .createFileFromText(PY_DUMMY_FILE_NAME, PythonFileType.INSTANCE, code())
          .apply {
            // Marks the whole synthetic file with the builtin key.
            putCopyableUserData(ZeppelinPythonSparkBuiltinResolveService.ZEPPELIN_PYTHON_BUILTIN_KEY, true)
          }
          .children
          .firstOrNull { it is PyAssignmentStatement }
          ?.children
          ?.firstOrNull { it is PyTargetExpression }
        // Marks the returned target element too, so the key can be read directly from it.
        built?.putCopyableUserData(ZeppelinPythonSparkBuiltinResolveService.ZEPPELIN_PYTHON_BUILTIN_KEY, true)
        // The stored module lets cached() detect disposal. If module() returns null, this check
        // never invalidates the element.
        built?.containingFile?.putUserData(ModuleUtilCore.KEY_MODULE, module())
        element = built
        return built
      }
    }

    /** The cached element, unless the module attached to its file has been disposed. */
    private fun cached(): PsiElement? =
      element?.takeIf { it.containingFile?.getUserData(ModuleUtilCore.KEY_MODULE)?.isDisposed != true }
  }

  companion object {
    /**
     * File name given to every synthetic file parsed by CachedPsiBuiltin.
     */
    private const val PY_DUMMY_FILE_NAME = "zeppelin_dummy.py"
  }
}

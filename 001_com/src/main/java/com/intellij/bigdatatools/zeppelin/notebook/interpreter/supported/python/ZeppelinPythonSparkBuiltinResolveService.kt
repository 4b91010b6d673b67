/*
 * Resolves bare Spark builtin names written in Python cells of Zeppelin notebooks to PSI elements
 * supplied by a holder. The provider calls resolve, which fetches the project-level service and
 * runs resolveName. That filters by file type, qualification, the builtin name set and the cell's
 * interpreter, then asks the holder for the element. The holder is built once per service from the
 * stubs holder and the Zeppelin holder. A found element becomes one normal-rated result; every
 * other path returns an empty list.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.dependency.module.ZeppelinModuleUtils
import com.intellij.bigdatatools.zeppelin.integration.ZeppelinAutoImportUtil
import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.util.castSafelyTo
import com.jetbrains.python.psi.PyQualifiedExpression
import com.jetbrains.python.psi.resolve.RatedResolveResult

internal class ZeppelinPythonSparkBuiltinResolveService {
  private val pySparkBuiltinsHolder: PySparkBuiltinsPsiHolder =
    StubsPySparkBuiltinsHolder() orElse ZeppelinPySparkBuiltinsPsiHolder()

  fun resolveName(element: PyQualifiedExpression): List<RatedResolveResult> {
    val project = element.project
    val result = mutableListOf<RatedResolveResult>()

    // A nameless expression yields an empty list.
    val name = element.name ?: return result
    // Qualified names such as x.spark are skipped, and the cell lookup runs last because && stops
    // at the first failing check.
    if (element.containingFile.viewProvider is ZeppelinFileViewProvider && !element.isQualified
        && name in PythonCodeStore.BUILTIN_NAMES && isInPySparkCell(element)) {
      val vFile = element.containingFile.virtualFile
      if (vFile != null) {
        addResult(result,
                  pySparkBuiltinsHolder.getPsiFor(name, project) {
                    val zeppModule = ZeppelinModuleUtils.getContainingZeppelinModule(vFile, project)
                    // A disposed module is passed on as null instead of being handed to the
                    // holder.
                    if (zeppModule != null && zeppModule.isDisposed) null else zeppModule
                  })
      }
    }

    return result
  }

  private fun isInPySparkCell(psiElement: PsiElement): Boolean {
    val psiCell = ZeppelinAutoImportUtil.findCurrentCell(psiElement)
    psiCell?.containingFile?.virtualFile.castSafelyTo<NotebookVirtualFile>()?.notebook?.let {
      val cellByOffset = it.getCellByOffset(psiCell.textOffset) ?: return false
      // Matching is on interpreter text: %pyspark passes through the %py prefix, and
      // %spark.pyspark passes through the pyspark substring.
      return cellByOffset.interpreterCode.contains("python")
             || cellByOffset.interpreterCode.startsWith("%py")
             || cellByOffset.interpreterCode.contains("pyspark")
             || cellByOffset.interpreterCode.contains("pyflink")
    }

    return false
  }

  private fun addResult(result: MutableList<RatedResolveResult>, psiElement: PsiElement?) {
    psiElement?.let { result.add(RatedResolveResult(RatedResolveResult.RATE_NORMAL, it)) }
  }

  companion object {
    val ZEPPELIN_PYTHON_BUILTIN_KEY = Key<Boolean>("ZeppelinPythonBuiltin")

    const val PYSPARK_STUBS_PACKAGE_NAME = "pyspark-stubs"

    fun getInstance(project: Project): ZeppelinPythonSparkBuiltinResolveService {
      return project.service<ZeppelinPythonSparkBuiltinResolveService>()
    }

    /**
     * Only the key's presence counts, so a stored false also marks an element, and the containing
     * file is checked when the element itself lacks the key.
     */
    fun isZeppelinGeneratedBuiltin(element: PsiElement) =
      element.getCopyableUserData(ZEPPELIN_PYTHON_BUILTIN_KEY) != null ||
      element.containingFile != null && element.containingFile.getCopyableUserData(ZEPPELIN_PYTHON_BUILTIN_KEY) != null

    fun resolve(element: PyQualifiedExpression): List<RatedResolveResult> {
      val project = element.project
      return getInstance(project).resolveName(element)
    }
  }
}

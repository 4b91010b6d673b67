/*
 * Hooks Python reference resolution into the Zeppelin Spark builtin lookup by forwarding each name
 * to the project's resolve service.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.jetbrains.python.psi.PyQualifiedExpression
import com.jetbrains.python.psi.resolve.PyReferenceResolveProvider
import com.jetbrains.python.psi.resolve.RatedResolveResult
import com.jetbrains.python.psi.types.TypeEvalContext

internal class ZeppelinPythonSparkBuiltinResolveProvider : PyReferenceResolveProvider {
  /**
   * The type context goes unused; only the expression decides the result.
   */
  override fun resolveName(element: PyQualifiedExpression, context: TypeEvalContext): List<RatedResolveResult> =
    ZeppelinPythonSparkBuiltinResolveService.resolve(element)
}

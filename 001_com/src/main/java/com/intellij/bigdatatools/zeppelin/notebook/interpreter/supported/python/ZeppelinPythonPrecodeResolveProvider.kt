/*
 * Resolves names in Python code of Zeppelin notebooks against declarations in the Python PSI file
 * that PsiPrecodeHolder returns for the view provider. Every declaration with the expression's
 * name is returned with rate 0.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.psi.ResolveState
import com.jetbrains.python.psi.PyQualifiedExpression
import com.jetbrains.python.psi.resolve.PyReferenceResolveProvider
import com.jetbrains.python.psi.resolve.PyResolveProcessor
import com.jetbrains.python.psi.resolve.RatedResolveResult
import com.jetbrains.python.psi.types.TypeEvalContext

class ZeppelinPythonPrecodeResolveProvider : PyReferenceResolveProvider {
  private val holder = PsiPrecodeHolder()

  override fun resolveName(element: PyQualifiedExpression, context: TypeEvalContext): MutableList<RatedResolveResult> {
    val viewProvider = element.containingFile.viewProvider
    val result = mutableListOf<RatedResolveResult>()
    // Every failed step returns the empty list, never null: other view providers, no holder file,
    // or an expression with no name.
    if (viewProvider !is ZeppelinFileViewProvider) return result

    val psiFile = holder.getPyPsi(viewProvider, element.project) ?: return result
    val processor = PyResolveProcessor(element.name ?: return result)
    // Declarations are gathered by name in the holder's file, with the referencing expression
    // given as the place.
    psiFile.processDeclarations(processor, ResolveState.initial(), null, element)
    processor.elements.forEach { result.add(RatedResolveResult(0, it)) }
    return result
  }
}

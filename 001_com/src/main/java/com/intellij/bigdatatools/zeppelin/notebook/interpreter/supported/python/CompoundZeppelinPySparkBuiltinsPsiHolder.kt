/*
 * Chains PySpark builtins holders so that a name resolves through the first holder that finds it.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class CompoundZeppelinPySparkBuiltinsPsiHolder(private val holders: List<ZeppelinPySparkBuiltinsPsiHolder>) : PySparkBuiltinsPsiHolder {
  override fun getPsiFor(name: String, project: Project, module: () -> Module?): PsiElement? {
    // Holders are queried in list order and the search stops at the first non-null result; an
    // empty list or no match gives null.
    return holders.firstNotNullOfOrNull { it.getPsiFor(name, project, module) }
  }
}

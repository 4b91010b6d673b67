/*
 * Resolves a PySpark builtin name to a PSI element; the module comes as a lambda for lazy lookup.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

interface PySparkBuiltinsPsiHolder {
  fun getPsiFor(name: String, project: Project, module: () -> Module?): PsiElement?
}

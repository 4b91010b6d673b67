/*
 * Data class wrapping one PSI element as an HdfsPathElement, equal by element.
 */
package org.jetbrains.hdfsplugin.highlight.condition

import com.intellij.psi.PsiElement

data class VariableElement(val element: PsiElement) : HdfsPathElement

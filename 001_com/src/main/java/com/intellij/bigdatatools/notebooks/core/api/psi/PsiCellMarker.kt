package com.intellij.bigdatatools.notebooks.core.api.psi

import com.intellij.psi.PsiElement

/**
 * The marker line of a cell (such as "%sh") in a note's PSI.
 */
interface PsiCellMarker : PsiElement

package com.intellij.bigdatatools.notebooks.core.api.psi

import com.intellij.psi.PsiElement

/**
 * A cell in a note's PSI: its marker ([cellMarker], empty for a cell without one) and then its [PsiSource].
 */
interface PsiCell : PsiElement {
  val cellMarker: PsiCellMarker
}

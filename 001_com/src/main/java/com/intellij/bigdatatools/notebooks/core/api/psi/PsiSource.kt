package com.intellij.bigdatatools.notebooks.core.api.psi

import com.intellij.psi.PsiElement

/**
 * The code of a cell in a note's PSI, from the end of the marker to the end of the cell; its language is the one its
 * cell's marker names.
 */
interface PsiSource : PsiElement

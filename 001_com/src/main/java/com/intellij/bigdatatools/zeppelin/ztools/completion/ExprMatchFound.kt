package com.intellij.bigdatatools.zeppelin.ztools.completion

import com.intellij.psi.PsiElement

/** The element the last matcher of a chain accepted, and how well the whole chain matched. */
class ExprMatchFound(val element: PsiElement, val matchType: ExprMatchType)

package com.intellij.bigdatatools.zeppelin.ztools.completion

import com.intellij.psi.PsiElement

/** Takes the one element at its place when it is of [type]. */
class FixedTypePsiElementMatcher(private val type: Class<out PsiElement>) : PsiElementMatcher {
  override fun isFixed(): Boolean = true

  override fun accept(e: PsiElement?): Boolean = type.isInstance(e)
}

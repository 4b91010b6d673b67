package com.intellij.bigdatatools.zeppelin.ztools.completion

import com.intellij.psi.PsiElement

/**
 * One step of a [PsiElementMatcherChain] on the way from the completed element outward. A fixed matcher takes the one
 * element at its place; one that is not fixed goes on taking the next elements outward as long as it accepts them.
 */
interface PsiElementMatcher {
  fun isFixed(): Boolean

  fun accept(e: PsiElement?): Boolean
}

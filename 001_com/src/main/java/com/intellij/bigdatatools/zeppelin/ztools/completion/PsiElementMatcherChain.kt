package com.intellij.bigdatatools.zeppelin.ztools.completion

import com.intellij.psi.PsiElement

/** Matchers that the elements around a completed one must pass, from that element outward. */
interface PsiElementMatcherChain {
  /** The match of the elements around [completed]; null when a matcher does not take the element at its place. */
  fun findMatch(completed: PsiElement): ExprMatchFound?
}

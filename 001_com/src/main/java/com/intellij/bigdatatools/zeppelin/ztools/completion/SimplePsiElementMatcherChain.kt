/*
 * Serves matchers from a fixed array by index and scores each by depth alone: StrongMatch below
 * matcherThreshold, WeakMatch at or beyond it.
 */
package com.intellij.bigdatatools.zeppelin.ztools.completion

import com.intellij.psi.PsiElement

class SimplePsiElementMatcherChain(private val matchers: Array<PsiElementMatcher>, private val matcherThreshold: Int) :
  PsiElementMatcherChainBase() {

  override fun getMatcher(idx: Int): PsiElementMatcher = matchers[idx]

  override fun getMatchersCount(): Int = matchers.size

  /**
   * The element and idx are ignored; with threshold 3, depth 2 gives StrongMatch and depth 3 gives
   * WeakMatch.
   */
  override fun getMatchScore(e: PsiElement?, idx: Int, depth: Int): ExprMatchType =
    if (depth < matcherThreshold) StrongMatch
    else WeakMatch
}

package com.intellij.bigdatatools.zeppelin.ztools.completion

import com.intellij.psi.PsiElement

/**
 * Walks from the completed element outward: the first matcher takes its parent, each next matcher the parent of the
 * last element the one before took. Each element taken scores [getMatchScore] at its depth (0 for the completed
 * element's parent); a matcher's score is the union of its elements' scores, the chain's the intersection of its
 * matchers' scores.
 */
abstract class PsiElementMatcherChainBase : PsiElementMatcherChain {
  abstract fun getMatcher(idx: Int): PsiElementMatcher

  abstract fun getMatchersCount(): Int

  abstract fun getMatchScore(e: PsiElement?, idx: Int, depth: Int): ExprMatchType

  override fun findMatch(completed: PsiElement): ExprMatchFound? {
    var next: PsiElement? = completed.parent
    var depth = 0
    var chainScore: ExprMatchType = StrongMatch
    var last: PsiElement? = null
    for (idx in 0 until getMatchersCount()) {
      val matcher = getMatcher(idx)
      var element = next?.takeIf { matcher.accept(it) } ?: return null
      var score = getMatchScore(element, idx, depth)
      while (true) {
        last = element
        next = element.parent
        depth++
        if (matcher.isFixed()) break
        element = next?.takeIf { matcher.accept(it) } ?: break
        score = score.union(getMatchScore(element, idx, depth))
      }
      chainScore = chainScore.intersect(score)
    }
    return last?.let { ExprMatchFound(it, chainScore) }
  }
}

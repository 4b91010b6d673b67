package com.intellij.bigdatatools.zeppelin.ztools.completion

/**
 * How well a chain matched ([StrongMatch] or [WeakMatch]): the scores of the chain's matchers combine with [intersect],
 * the scores of the elements one matcher took with [union].
 */
abstract class ExprMatchType {
  abstract fun intersect(other: ExprMatchType): ExprMatchType

  abstract fun union(other: ExprMatchType): ExprMatchType
}

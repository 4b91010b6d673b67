/*
 * Intersect always yields WeakMatch, and union returns the other type unchanged.
 */
package com.intellij.bigdatatools.zeppelin.ztools.completion

object WeakMatch : ExprMatchType() {
  override fun intersect(other: ExprMatchType): ExprMatchType = this
  override fun union(other: ExprMatchType): ExprMatchType = other
}

/*
 * Intersect returns the other type, and union always returns StrongMatch itself.
 */
package com.intellij.bigdatatools.zeppelin.ztools.completion

object StrongMatch : ExprMatchType() {
  override fun intersect(other: ExprMatchType): ExprMatchType = other
  override fun union(other: ExprMatchType): ExprMatchType = this
}

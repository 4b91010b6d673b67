/*
 * Pairs a string predicate with a display name returned by toString.
 */
package org.jetbrains.hdfsplugin.highlight.condition

class StringCondition(val check: (String) -> Boolean, val name: String) {
  override fun toString() = name
}

/*
 * Collects MigLayout constraint strings for the settings panels and a depth-first search for the
 * first component of a given class in a Swing tree.
 */
package com.jetbrains.bigdatatools.common.settings.defaultui

import java.awt.Component
import java.awt.Container

object UiUtil {
  const val wrap: String = "wrap"
  const val spanXWrap: String = "spanx, wrap"
  const val growXSpanXWrap: String = "growx, spanx, wrap"
  const val pushXGrowX: String = "pushx, growx"
  const val pushXGrowXWrap: String = "pushx, growx, wrap"
  const val gapLeft: String = "gapleft 16"
  const val gapLeftWrap: String = "gapleft 16, wrap"
  const val gapLeftSpanXWrap: String = "gapleft 16, spanx, wrap"
  const val insets0FillX: String = "insets 0, fillx"
  const val insets0FillXHidemode3: String = "insets 0, fillx, hidemode 3"
  const val insets10FillXHidemode3: String = "insets 10, fillx, hidemode 3"

  inline fun <reified T : Component> getFirstChildComponent(root: Component?): T? = findFirstChild(root, T::class.java)

  /**
   * Checks the root before its children and goes fully down each child before the next; a null
   * root or a leaf that is not a container yields null.
   */
  fun <T : Component> findFirstChild(root: Component?, clazz: Class<T>): T? {
    if (clazz.isInstance(root)) return clazz.cast(root)
    if (root !is Container) return null
    return root.components.firstNotNullOfOrNull { findFirstChild(it, clazz) }
  }
}

/*
 * Common contract that lets settings code load, store and diff any wrapped Swing control the same
 * way.
 */
package com.jetbrains.bigdatatools.common.settings.wrappers

import javax.swing.JComponent
import javax.swing.JLabel

interface ComponentWrapper {
  val component: JComponent
  val label: JLabel?

  fun apply()

  fun reset()

  fun isModified(): Boolean
}

/*
 * Contract for UI pieces that expose a MigBlock, a value and visibility.
 */
package com.jetbrains.bigdatatools.databricks.ui.common

import com.jetbrains.bigdatatools.common.ui.MigBlock

interface UiComponent {
  val component: MigBlock
  val value: Any?

  fun setIsVisible(isVisible: Boolean)
}

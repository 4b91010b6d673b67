/*
 * Wraps an action in a standalone ActionButton with no presentation, an empty place and, by
 * default, the toolbar's minimum button size.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import java.awt.Dimension

fun AnAction.createButton(dimension: Dimension = ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE): ActionButton {
  return ActionButton(this, null, "", dimension)
}

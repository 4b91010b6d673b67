/*
 * Toolbar label action whose displayed text is fixed at construction.
 */
package com.jetbrains.bigdatatools.ui

import com.intellij.openapi.actionSystem.ex.ToolbarLabelAction

class ToolbarLabelActionImpl(text:String) : ToolbarLabelAction() {
  init {
    templatePresentation.setText(text)
  }
}

package com.intellij.bigdatatools.visualization.inlays.components

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import javax.swing.Icon

/** One toolbar button that opens the page's [actions] as a popup. */
class HoverPopupAction(text: String?, description: String?, icon: Icon?, actions: List<AnAction>) : DefaultActionGroup(text, description, icon) {
  init {
    isPopup = true
    actions.forEach { add(it) }
  }
}

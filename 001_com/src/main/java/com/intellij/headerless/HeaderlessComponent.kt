/*
 * On project open, turns headerless mode on if Configuration.headerless is set, never off.
 */
package com.intellij.headerless

import com.intellij.openapi.components.ProjectComponent

class HeaderlessComponent : ProjectComponent {
  override fun getComponentName(): String = "FrameInitializer"

  override fun projectOpened() {
    if (Configuration.headerless) {
      HeaderlessManager.setMode(true)
    }
  }
}

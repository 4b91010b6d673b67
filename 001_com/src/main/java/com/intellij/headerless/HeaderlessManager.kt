package com.intellij.headerless

import com.intellij.openapi.application.ApplicationManager
import java.awt.Frame

/** Shows the IDE's windows with or without their title bar and borders. */
object HeaderlessManager {
  fun switchMode() {
    Configuration.headerless = !Configuration.headerless
    setMode(Configuration.headerless)
  }

  fun setMode(headerless: Boolean) {
    ApplicationManager.getApplication().invokeLater {
      for (frame in Frame.getFrames()) {
        if (!frame.isDisplayable || frame.isUndecorated == headerless) continue
        // A window's decorations change only while it is not displayable.
        val visible = frame.isVisible
        frame.dispose()
        frame.isUndecorated = headerless
        frame.isVisible = visible
      }
    }
  }
}

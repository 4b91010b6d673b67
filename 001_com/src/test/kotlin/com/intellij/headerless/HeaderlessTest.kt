/*
 * Performs the headerless action on the first host window and waits for its frame to turn
 * undecorated. It then closes the window, restarts the host and waits for the second window to
 * come up undecorated on its own, with Configuration.headerless set. Both system properties are
 * set before the first start, and the finally block closes whichever window is current and
 * restarts the host.
 */
package com.intellij.headerless

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.stubhost.ActionUi
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.rfs.waitFor
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertTrue

/** The internal headerless mode: its action hides the window's title bar, and the project component restores it at the next start. */
class HeaderlessTest {
  @Test
  fun `the headerless action takes the title bar off and the mode is kept for the next start`(@TempDir folder: Path, @TempDir config: Path) {
    // Set before Launcher.start, so the setting the action writes and the second start reads stays
    // in this test's own folder.
    System.setProperty("idea.config.path", config.toString())
    System.setProperty("bdt.internal.features", "true")
    var window = Launcher.start(folder)
    try {
      val action = ActionManager.getInstance().getAction("BigDataTools.Headerless")
      // Runs on the event thread with a copy of the template presentation, from the main-menu
      // place, with the frame's root pane as the context component.
      Launcher.onEdt { ActionUi.perform(action, action.templatePresentation.clone(), "MainMenu", window.frame.rootPane, null) }
      waitFor("the window without title bar") { window.frame.isUndecorated && window.frame.isShowing }
      Launcher.onEdt { window.close() }
      // The host is restarted between the close and the next start. The second window therefore
      // has to get its undecorated state from the stored configuration, not from the first frame.
      Launcher.restart()
      window = Launcher.start(folder)
      waitFor("the headerless window at the next start") { window.frame.isUndecorated && window.frame.isShowing }
      assertTrue(Configuration.headerless)
    }
    finally {
      // Runs even when an assertion fails. By then window is the second window, or still the first
      // one if the failure came before the restart.
      Launcher.onEdt { window.close() }
      Launcher.restart()
    }
  }
}

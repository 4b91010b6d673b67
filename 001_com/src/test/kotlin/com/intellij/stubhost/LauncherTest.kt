/*
 * Starts the host on a temporary project and checks what it did with the plugin descriptor. The
 * descriptor must have been read, and createAll must return as many services and tool windows as
 * were declared. Every action id the registrar recorded must resolve in ActionManager, the frame
 * must be showing and no failures may be reported.
 */
package com.intellij.stubhost

import com.intellij.openapi.actionSystem.ActionManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class LauncherTest {
  @Test
  fun `launcher registers plugin xml and creates every class it names`(@TempDir folder: Path, @TempDir config: Path) {
    System.setProperty("idea.config.path", config.toString())
    HostLog.clear()
    val window = Launcher.start(folder)
    try {
      // Passes if any descriptor path read contains 001_com. The message prints the whole list on
      // failure.
      assertTrue(Host.plugin.files.any { it.contains("001_com") }, "plugin.xml read: ${Host.plugin.files}")
      // The created objects are grouped by kind. orEmpty turns a missing kind into an empty list,
      // so the count comparison still runs.
      val created = Launcher.createAll(window)
      assertEquals(Host.plugin.services.size, created["services"].orEmpty().size)
      PluginRegistrar.registeredIds.forEach { assertNotNull(ActionManager.getInstance().getAction(it), it) }
      assertEquals(window.toolWindows.toolWindows.size, created["toolWindows"].orEmpty().size)
      assertTrue(window.frame.isShowing)
      assertEquals(emptyList(), Launcher.failures())
    }
    finally {
      Launcher.onEdt { window.close() }
      Launcher.restart()
    }
  }
}

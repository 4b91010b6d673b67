/*
 * Starts a local update repository and points the host at it, so the plug-in's startup update
 * check sees a newer version and notifies once. The test then offers only the current version and
 * checks that a direct check finds nothing and no second notification appears. The finally block
 * clears the host property, stops the repository, closes the window and restarts the host.
 */
package com.jetbrains.bigdatatools.common.updater

import com.intellij.ide.util.PropertiesComponent
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.rfs.waitFor
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import servers.updates.UpdatesServer
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The update check at startup, against the plug-in repository stand-in. */
class UpdateCheckTest {
  @Test
  fun `the update check reports a newer version the repository offers and none for the same version`(@TempDir folder: Path, @TempDir config: Path) {
    System.setProperty("idea.config.path", config.toString())
    // The repository reports the port it actually listens on through port(), which goes into the
    // plugins host property before the host starts.
    val repository = UpdatesServer().start(0, folder.resolve("server"), 0)
    repository.offerOnly("com.intellij.bigdatatools", "1.1.0")
    System.setProperty("idea.plugins.host", "http://127.0.0.1:${repository.port()}")
    val window = Launcher.start(folder)
    try {
      waitFor("the update notification") { Notifications.Bus.shown.any { it.content.contains("Version 1.1.0") } }
      // A successful check records a positive timestamp under bdt.lastUpdateCheck.
      assertTrue(PropertiesComponent.getInstance().getLong("bdt.lastUpdateCheck", 0) > 0)
      // The repository now offers only 1.0.0, the installed version, so checkForUpdate must return
      // null.
      repository.offerOnly("com.intellij.bigdatatools", "1.0.0")
      val updater = ApplicationManager.getApplication().getService(BDTPluginUpdater::class.java)
      assertEquals("1.0.0", updater.currentVersion)
      assertNull(updater.checkForUpdate())
      // Still one update notification, so the second check added none.
      assertEquals(1, Notifications.Bus.shown.count { it.title == "Plugin update available" })
    }
    finally {
      System.clearProperty("idea.plugins.host")
      repository.stop()
      Launcher.onEdt { window.close() }
      Launcher.restart()
    }
  }
}

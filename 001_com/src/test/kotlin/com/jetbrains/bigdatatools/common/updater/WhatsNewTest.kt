/*
 * Starts the host and checks two startup effects: a what's new notification for the plug-in's
 * version, with one browse action and its version recorded in BdtUpdaterSettings, and the editor
 * minimap registry key switched on. The test also requires that the launcher recorded no failures,
 * and it closes and restarts the host afterwards.
 */
package com.jetbrains.bigdatatools.common.updater

import com.intellij.notification.BrowseNotificationAction
import com.intellij.notification.Notifications
import com.intellij.openapi.util.registry.Registry
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.rfs.waitFor
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The startup activities: what's new for the plug-in's version and the minimap switch. */
class WhatsNewTest {
  @Test
  fun `what's new is offered for the version and the minimap is switched on`(@TempDir folder: Path, @TempDir config: Path) {
    System.setProperty("idea.config.path", config.toString())
    // The minimap is off before the host starts, so finding it on later shows that startup
    // switched it.
    assertFalse(Registry.`is`("editor.minimap.enabled"))
    val window = Launcher.start(folder)
    try {
      waitFor("the what's new notification") { Notifications.Bus.shown.any { it.title == "Big Data Tools updated to 1.0" } }
      val notification = Notifications.Bus.shown.single { it.title == "Big Data Tools updated to 1.0" }
      // The notification must carry exactly one action, a browse action opening the what's new
      // page for version 1-0.
      assertEquals("https://updates.example/big-data-tools/whatsnew/1-0/", (notification.actions.single() as BrowseNotificationAction).url)
      // The version is stored in the same "1-0" form the page address uses.
      assertEquals("1-0", BdtUpdaterSettings.getInstance().lastShownWhatsNewVersion)
      assertTrue(Registry.`is`("editor.minimap.enabled"))
      // No startup activity may have failed.
      assertEquals(emptyList(), Launcher.failures())
    }
    finally {
      Launcher.onEdt { window.close() }
      Launcher.restart()
    }
  }
}

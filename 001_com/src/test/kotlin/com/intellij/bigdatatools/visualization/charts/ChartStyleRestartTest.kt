/*
 * Checks that a colour scheme picked on the chart style page outlives a restart. The test picks
 * Contrast, applies it, saves, closes and restarts, then reads the settings service of the new
 * application.
 */
package com.intellij.bigdatatools.visualization.charts

import com.intellij.bigdatatools.visualization.charts.style.ChartsConfig
import com.intellij.bigdatatools.visualization.charts.style.ChartsConfigurable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.stubhost.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals

/** In a class of its own: ChartsConfig keeps its service in a static field, so it must first be made in this test's application. */
class ChartStyleRestartTest {
  @TempDir
  lateinit var folder: Path

  @TempDir
  lateinit var config: Path

  @AfterEach
  fun tearDown() {
    // Restarts after each case so the next one begins in a new application.
    Launcher.restart()
  }

  @Test
  fun `chart style is kept across a restart`() {
    // Set before Launcher.start so both starts store and read their configuration in the same
    // temporary directory.
    System.setProperty("idea.config.path", config.toString())
    var window = Launcher.start(folder)
    val configurable = ChartsConfigurable()
    Launcher.onEdt {
      clickContrast(configurable.createComponent().also { configurable.reset() })
    }
    configurable.apply()
    // Writes the applied settings to disk before the window closes and the application restarts.
    Launcher.saveAll()
    Launcher.onEdt { window.close() }
    Launcher.restart()

    window = Launcher.start(folder)
    try {
      val reloaded = ApplicationManager.getApplication().getService(ChartsConfig::class.java).getSettings()
      assertEquals("Contrast", reloaded.colorScheme)
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }
}

/*
 * Drives chart code inside a started test application. The first case turns CSV text into a data
 * frame and checks both the series suggested for it and how a chart page draws that series. The
 * other cases use the chart style settings page: one applies a scheme and then cancels a later
 * choice, the other renames a scheme in its edit dialog, then clones it and adds a new one. The
 * helpers at the end find Swing components by predicate and are shared with the restart test.
 */
package com.intellij.bigdatatools.visualization.charts

import com.intellij.bigdatatools.visualization.charts.analyser.SeriesSuggester
import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.settings.data.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.style.ChartConfig
import com.intellij.bigdatatools.visualization.charts.style.ChartsConfig
import com.intellij.bigdatatools.visualization.charts.style.ChartsConfigurable
import com.intellij.bigdatatools.visualization.dataframe.DataFrameCSVAdapter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.waitFor
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class ChartsTest {
  /**
   * Each case gets a new temporary folder and config directory, so stored chart settings start
   * empty.
   */
  @TempDir
  lateinit var folder: Path

  @TempDir
  lateinit var config: Path

  @AfterEach
  fun tearDown() {
    // Restarts the application after every case, so no case sees the previous one's application.
    Launcher.restart()
  }

  @Test
  fun `suggested series of a numeric table are drawn by the chart`() {
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    try {
      // Four rows of integers. The first suggestion should be a line series keyed by day with
      // sales as its only value, which leaves cost out.
      val df = DataFrameCSVAdapter.fromCsvString("day,sales,cost\n1,10,4\n2,25,7\n3,17,9\n4,30,12\n")
      val suggestion = SeriesSuggester.getSuggestions(df).first()
      assertIs<LineSeriesSettings>(suggestion)
      assertEquals(listOf("day"), suggestion.keys.map { it.columnId.name })
      assertEquals(listOf("sales"), suggestion.values.map { it.columnId.name })

      val page = ChartPage()
      Launcher.onEdt { page.assignDataFrame(df) }
      val applied = assertIs<LineSeriesSettings>(page.settings.seriesSettings.single())
      assertEquals(listOf("sales"), applied.values.map { it.columnId.name })
      // Exactly one series is drawn. Some axis must reach at least 30, the largest sales value.
      assertEquals(1, page.chart.series.size)
      assertTrue(page.chart.axes.any { it.range.endInclusive >= 30.0 }, "value axis covers the data: ${page.chart.axes.map { it.range }}")
      // The launcher must have recorded no failures during the case.
      assertEquals(emptyList(), Launcher.failures())
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }

  @Test
  fun `the chart style page applies the chosen colour scheme and cancel keeps it`() {
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    try {
      val configurable = ChartsConfigurable()
      lateinit var component: Component
      // Built and reset on the EDT. The page's demo chart must already have series before anything
      // is clicked.
      Launcher.onEdt {
        component = configurable.createComponent()
        configurable.reset()
        val demo = find(component) { it is Chart } as Chart
        assertTrue(demo.series.isNotEmpty(), "the page shows its demo chart")
        clickContrast(component)
      }
      // Clicking Contrast marks the page modified. Apply stores the choice in ChartsConfig and
      // also changes ChartStyle, whose first colour is then expected to be 0x1F77B4. The mask
      // drops the alpha byte that rgb carries in its top 8 bits.
      assertTrue(configurable.isModified)
      configurable.apply()
      assertEquals("Contrast", ChartsConfig.instance.getSettings().colorScheme)
      assertEquals(0x1F77B4, ChartStyle.instance.getColor(0).rgb and 0xFFFFFF)
      // Default chosen, then Cancel: what Apply stored stays
      Launcher.onEdt { (find(component) { it is JRadioButton && it.text == "Default" } as JRadioButton).doClick() }
      configurable.disposeUIResources()
      assertEquals("Contrast", ChartsConfig.instance.getSettings().colorScheme)
      assertEquals(emptyList(), Launcher.failures())
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }

  @Test
  fun `a renamed colour scheme is chosen and cloned by its new name`() {
    System.setProperty("idea.config.path", config.toString())
    val window = Launcher.start(folder)
    try {
      val configurable = ChartsConfigurable()
      val component = onEdt { configurable.createComponent().also { configurable.reset() } }
      // Finds a scheme's radio button by its label anywhere under the page.
      fun radio(scheme: String) = find(component) { it is JRadioButton && it.text == scheme } as JRadioButton
      // Searches only the radio's parent, so Edit and Clone belong to that scheme's own row.
      fun button(scheme: String, tip: String) = find(radio(scheme).parent) { it is JButton && it.toolTipText == tip } as JButton
      // Queued with invokeLater rather than run through onEdt, so the test thread does not wait
      // for the click to finish and can poll for the dialog it opens.
      SwingUtilities.invokeLater { button("Contrast", "Edit").doClick() }
      waitFor("the palette dialog") { onEdt { Window.getWindows().any { it is JDialog && it.isShowing } } }
      onEdt {
        // Exactly one dialog must be showing. Its text field takes the new name, and OK confirms
        // the rename of Contrast to Mine.
        val dialog = Window.getWindows().single { it is JDialog && it.isShowing }
        (find(dialog) { it is JTextField } as JTextField).text = "Mine"
        (find(dialog) { it is JButton && it.text == "OK" } as JButton).doClick()
      }
      // Selects Mine, clones it, then adds a new scheme.
      onEdt {
        radio("Mine").doClick()
        button("Mine", "Clone").doClick()
        (find(component) { it is JButton && it.text == "Add Color Scheme" } as JButton).doClick()
      }
      configurable.apply()
      val settings = ChartsConfig.instance.getSettings()
      // Mine keeps Contrast's place. The clone becomes Colors and the added scheme takes the next
      // free name, Colors 1, as the colour comparison below shows.
      assertEquals(listOf("Default", "Mine", "Colors", "Colors 1"), settings.colorSchemes.keys.toList())
      assertEquals("Mine", settings.colorScheme)
      assertEquals(settings.colorSchemes.getValue("Mine").map { it.light }, settings.colorSchemes.getValue("Colors").map { it.light })
      assertEquals(emptyList(), Launcher.failures())
    }
    finally {
      // ChartsConfig.instance outlives the application, so the other cases start from the defaults again.
      ChartsConfig.instance.putSettings(ChartConfig())
      Launcher.onEdt { window.close() }
    }
  }
}

/**
 * Throws if no radio button labelled Contrast exists under the component.
 */
internal fun clickContrast(component: Component) {
  val contrast = find(component) { it is JRadioButton && it.text == "Contrast" } as JRadioButton
  contrast.doClick()
}

/**
 * Depth-first pre-order search: the component itself is tested first, then each child in order.
 * The return inside forEach returns from find at the first match, and null means nothing matched.
 */
internal fun find(c: Component, test: (Component) -> Boolean): Component? {
  if (test(c)) return c
  if (c is Container) c.components.forEach { child -> find(child, test)?.let { return it } }
  return null
}

/*
 * Shows a chart on the left of a side-by-side splitter and an optional series settings panel on
 * the right, and rebuilds the chart whenever its settings change. assignDataFrame must run before
 * applySettings or the panel is created, because both read the lateinit dataFrame. Applying
 * settings clears the chart, replays each series setting against the data frame, then adds a
 * legend and points the grid at the new axes. Edits in the panel flow back through applySettings
 * and then reach the registered change listeners.
 */
package com.intellij.bigdatatools.visualization.charts.core

import com.intellij.bigdatatools.visualization.charts.analyser.SeriesSuggester
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.grids.Grid
import com.intellij.bigdatatools.visualization.charts.core.legends.Legend
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.charts.settings.SeriesSettingsPanel
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.options.ex.ConfigurableVisitor
import com.intellij.openapi.options.newEditor.SettingsDialogFactory
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.ui.OnePixelSplitter
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import icons.ChartsIcons
import java.awt.image.BufferedImage
import java.nio.file.Path
import javax.imageio.ImageIO
import javax.swing.event.ChangeListener

open class ChartPage(chartSettings: ChartSettings = ChartSettings(AxesSettings(), emptyList())) : Disposable {
  /**
   * Read-only view of the private settings, which only applySettings replaces.
   */
  val settings: ChartSettings get() = chartSettings
  private var chartSettings = chartSettings
  protected lateinit var dataFrame: DataFrame
  val chart = Chart()
  /**
   * false lays the two components side by side; the chart gets 60% of the width, and the second
   * slot stays empty until the series panel is shown.
   */
  val component = OnePixelSplitter(false, 0.6f).also {
    it.firstComponent = chart
  }

  private val listeners = mutableListOf<ChangeListener>()

  fun addChangeListener(listener: ChangeListener) {
    listeners.add(listener)
  }

  fun removeChangeListener(listener: ChangeListener) {
    listeners.remove(listener)
  }

  private fun fireChangeEvent() {
    listeners.forEach {
      // Listeners get a null event, so they can only learn that something changed, not what.
      it.stateChanged(null)
    }
  }

  open fun createActions(): List<AnAction> {
    val saveImageAction = object : DumbAwareAction(ChartMessagesBundle.message("chart.exportToPng"), null, AllIcons.Actions.MenuSaveall) {
      override fun actionPerformed(e: AnActionEvent) {
        e.project?.let { saveAsImage(it) }
      }
    }
    val settingsAction = object : DumbAwareAction(ChartMessagesBundle.message("chart.styleSettings"), null, AllIcons.General.Settings) {
      override fun actionPerformed(e: AnActionEvent) {
        e.project?.let { showSettings(it) }
      }
    }
    val seriesSettingsAction = object : DumbAwareToggleAction(ChartMessagesBundle.message("chart.seriesSettings"), null,
                                                              ChartsIcons.ChartLine) {
      // Selected exactly while the splitter holds a second component, i.e. the series panel.
      override fun isSelected(e: AnActionEvent) = component.secondComponent != null
      override fun getActionUpdateThread() = ActionUpdateThread.BGT
      override fun setSelected(e: AnActionEvent, state: Boolean) {
        // The requested state is ignored: showSeriesSettings(false) closes the panel if it is open
        // and opens one otherwise, so each click flips it.
        showSeriesSettings(false)
      }
    }

    val fitSeriesAction = object : DumbAwareAction(ChartMessagesBundle.message("chart.fit"), null, AllIcons.General.FitContent) {
      override fun actionPerformed(e: AnActionEvent) {
        fitSeries()
      }
    }
    return listOf(fitSeriesAction, seriesSettingsAction, saveImageAction, settingsAction)
  }

  private fun fitSeries() {
    // Undoes zooming by putting every axis back to its initial range; the chart is then marked
    // dirty and the splitter repainted.
    chart.axes.forEach {
      it.range = it.initialRange
    }
    chart.setDirty()
    component.repaint()
  }

  private fun showSettings(project: Project) {
    // Groups without configurables are dropped, and the dialog opens with the charts page
    // preselected when its id is found.
    val groups = ShowSettingsUtilImpl.getConfigurableGroups(project, true).filter { it.configurables.isNotEmpty() }
    val configurable = ConfigurableVisitor.findById("Settings.Inlays.Charts", groups)
    val dialog = SettingsDialogFactory.getInstance().create(project, groups, configurable, null)
    dialog.show()
  }

  private fun addLegend() {
    val legend = Legend(ChartComponent.Position.BOTTOM, Legend.Layout.HORIZONTAL)
    chart.series.forEach {
      legend.addSeries(it)
    }
    chart.setLegend(legend)
  }

  fun applySettings(settings: ChartSettings, checkModified: Boolean = true) {
    // With checkModified false the chart is rebuilt even when the settings are equal;
    // assignDataFrame relies on this to rebuild for new data.
    if (checkModified && settings == chartSettings) return
    chartSettings = settings
    // Everything is cleared first so that replaying the series settings does not stack on the
    // previous series, axes or overlays.
    chart.clearOverlays()
    chart.clearSeries()
    chart.clearAxes()
    chart.axesSettings = settings.axesSettings
    settings.seriesSettings.forEach {
      it.apply(chart, dataFrame)
    }
    addLegend()
    chart.repaint()
    // Reassigned so the grid follows the axes rebuilt above.
    chart.getGrid()?.axes = chart.axes
    val secondComponent = component.secondComponent
    if (secondComponent is SeriesSettingsPanel) {
      // Equal settings mean the change came from the panel itself, so it is kept; a difference
      // means the settings came from elsewhere, and the panel is rebuilt to show them.
      if (settings != secondComponent.getSettings()) {
        showSeriesSettings(true)
        (component.secondComponent as SeriesSettingsPanel).revalidateFields()
      }
    }
  }

  open fun createSeriesSettingsPanel(): SeriesSettingsPanel {
    // Built from the current data frame and settings, so dataFrame must already be assigned.
    return SeriesSettingsPanel(dataFrame, settings).also { it.init() }
  }

  fun showSeriesSettings(recreate: Boolean) {
    // Any open panel is disposed first; with recreate false this makes the call a toggle, with
    // true it always ends with a fresh panel.
    if (component.secondComponent != null) {
      Disposer.dispose(component.secondComponent as SeriesSettingsPanel)
      component.secondComponent = null
      if (!recreate) return
    }
    val panelMain = createSeriesSettingsPanel()
    // Panel edits rebuild the chart before listeners hear about them, so listeners see the new
    // settings.
    panelMain.onChange = {
      applySettings(panelMain.getSettings())
      fireChangeEvent()
    }
    // Tied to the page's lifetime, so a panel still open when the page is disposed is disposed
    // too.
    Disposer.register(this, panelMain)
    component.secondComponent = panelMain
  }

  private fun saveAsImage(project: Project) {
    val fileChooser = FileChooserFactory.getInstance().createSaveFileDialog(
      FileSaverDescriptor(ChartMessagesBundle.message("chart.exportToPng"), "", "png"),
      project)
    // Returns quietly when the user cancels the dialog.
    val fileWrapper = fileChooser.save(null as Path?, null) ?: return
    ApplicationManager.getApplication().runWriteAction {
      try {
        // Image matches the chart's current size; the format has no alpha channel.
        val bImg = BufferedImage(chart.width, chart.height, BufferedImage.TYPE_3BYTE_BGR)
        val g = bImg.createGraphics()
        chart.paint(g)
        g.dispose()
        ImageIO.write(bImg, "PNG", fileWrapper.file)
      }
      catch (e: Exception) {
        // The error dialog is shown later through invokeLater, outside the write action.
        ApplicationManager.getApplication().invokeLater {
          Messages.showErrorDialog(project, e.message, ChartMessagesBundle.message("chart.exportFailed"))
        }
      }
    }
  }

  private fun setGrid() {
    val grid = Grid().apply {
      axes = chart.axes
    }
    chart.setGrid(grid)
  }

  open fun updatePreferredSize() {}

  fun assignDataFrame(dataFrame: DataFrame) {
    this.dataFrame = dataFrame
    val currentSettings = settings
    // Settings with series are reapplied to the new data; otherwise the chart is cleared and the
    // first suggestion, if any, becomes the settings.
    if (currentSettings.seriesSettings.isNotEmpty()) {
      applySettings(currentSettings, false)
    }
    else {
      chart.clearOverlays()
      chart.clearSeries()
      chart.clearAxes()
      val suggestions = SeriesSuggester.getSuggestions(dataFrame)
      if (suggestions.isNotEmpty()) {
        applySettings(ChartSettings(AxesSettings(), listOf(suggestions.first())))
      }
    }
    // Set after the series so the grid gets the axes they created.
    setGrid()
    if (chart.series.isEmpty()) {
      // With no series, for example when nothing could be suggested, the panel opens so the user
      // can pick some.
      showSeriesSettings(true)
    }
    updatePreferredSize()
  }

  override fun dispose() {}
}

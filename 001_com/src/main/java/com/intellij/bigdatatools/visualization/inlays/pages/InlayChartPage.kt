package com.intellij.bigdatatools.visualization.inlays.pages

import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.inlays.InlayDimensions
import com.intellij.bigdatatools.visualization.utils.VisMessagesBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import java.awt.Dimension
import javax.swing.JComponent

/**
 * The chart of a result table: the charts' [ChartPage] over the table's data, drawn from [chartSettings] (the ones kept
 * in the paragraph) or, without them, from the suggested series. A change the user makes in the series settings is
 * told through [onChange].
 */
class InlayChartPage(dataFrame: DataFrame, chartSettings: ChartSettings?) : InlayPage() {
  val chartPage: ChartPage = object : ChartPage(chartSettings ?: ChartSettings(AxesSettings(), emptyList())) {
    override fun updatePreferredSize() {
      component.preferredSize = Dimension(component.preferredSize.width, InlayDimensions.chartHeight)
    }
  }

  val settings: ChartSettings
    get() = chartPage.settings

  override val title: String
    get() = VisMessagesBundle.message("page.title.chart")

  override val contentType: InlayPageContentType
    get() = InlayPageContentType.CHART

  override val component: JComponent = chartPage.component

  init {
    Disposer.register(this, chartPage)
    chartPage.assignDataFrame(dataFrame)
    chartPage.addChangeListener { onChange?.invoke() }
  }

  override fun createActions(): List<AnAction> = chartPage.createActions()
}

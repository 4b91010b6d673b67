/*
 * One instance, built lazily, holds the fonts and colors charts paint with. The field defaults
 * apply until loading finishes. Loading reads the stored chart settings and falls back to a
 * default ChartConfig if that throws. The light or dark variant of each configured color is picked
 * from the brightness of the panel background. Sizes and offsets are fixed pixel constants that
 * loading never changes.
 */
package com.intellij.bigdatatools.visualization.charts.core.style

import com.intellij.bigdatatools.visualization.charts.style.ChartConfig
import com.intellij.bigdatatools.visualization.charts.style.ChartsConfig
import java.awt.Color
import java.awt.Font
import java.awt.geom.AffineTransform
import javax.swing.UIManager

/**
 * Fonts, colors and sizes every chart paints with; loaded from the chart style settings and
 * reloaded when the look and feel changes.
 */
class ChartStyle private constructor() {
  var axisFont: Font = baseFont(10f)
    private set
  var labelFont: Font = baseFont(10f)
    private set
  var legendFont: Font = baseFont(10f)
    private set
  var chartTitleFont: Font = baseFont(14f)
    private set
  /**
   * The title font rotated a quarter turn counterclockwise, for titles along a vertical axis. It
   * is derived from the horizontal font, so it must be rebuilt whenever that font changes, as
   * loadFromSettings does.
   */
  var chartTitleFontVertical: Font = vertical(chartTitleFont)
    private set
  var axisTitleFont: Font = baseFont(11f)
    private set
  var axisTitleFontVertical: Font = vertical(axisTitleFont)
    private set

  var axisColor: Color = Color.GRAY
    private set
  var axisFontColor: Color = Color.DARK_GRAY
    private set
  var gridColor: Color = Color.LIGHT_GRAY
    private set
  var labelColor: Color = Color.WHITE
    private set
  var labelFontColor: Color = Color.BLACK
    private set
  var chartTitleFontColor: Color = Color.BLACK
    private set
  var axisTitleFontColor: Color = Color.DARK_GRAY
    private set
  var background: Color = Color.WHITE
    private set

  val axisTextOffset = 4
  val axisTickSize = 4
  val axisCategoriesTickSize = 6
  val axisTickCount = 10
  val labelOffset = 4
  val labelTextOffset = 2
  val labelTriangleHeight = 6
  val labelTriangleWidth = 8
  val legendMarkSize = 10
  val legendHSpacing = 8
  val legendVSpacing = 6
  val scatterPointSize = 6
  val areaRangeInnerCircleSize = 6
  /**
   * Integer division: a size of 6 gives a half size of 3, and a size of 10 gives 5.
   */
  val areaRangeInnerCircleHalfSize = areaRangeInnerCircleSize / 2
  val areaRangeOuterCircleSize = 10
  val areaRangeOuterCircleHalfSize = areaRangeOuterCircleSize / 2
  val lineSeriesThickness = 2f

  private var palette: List<Color> = emptyList()

  /**
   * Indexes wrap: with the 8 default colors, index 9 gives the second color. The defaults apply
   * only when the configured palette is empty.
   */
  fun getColor(index: Int): Color = if (palette.isEmpty()) DEFAULT_COLORS[index % DEFAULT_COLORS.size] else palette[index % palette.size]

  fun reload() {
    loadFromSettings(ChartsConfig.instance.getSettings())
  }

  /**
   * Every color field and font field is reassigned here.
   */
  fun loadFromSettings(config: ChartConfig) {
    val dark = isDark()
    // Picks the dark or light variant of a configured color, depending on the current theme.
    fun pick(c: com.intellij.bigdatatools.visualization.charts.style.ChartsJBColor) = Color(if (dark) c.dark else c.light)
    axisFont = baseFont(config.axisFont.size)
    axisFontColor = pick(config.axisFont.color)
    labelFont = baseFont(config.labelFont.size)
    labelFontColor = pick(config.labelFont.color)
    legendFont = baseFont(config.legendFont.size)
    chartTitleFont = baseFont(config.titleFont.size).deriveFont(Font.BOLD)
    chartTitleFontVertical = vertical(chartTitleFont)
    chartTitleFontColor = pick(config.titleFont.color)
    axisTitleFont = baseFont(config.axisTitleFont.size)
    axisTitleFontVertical = vertical(axisTitleFont)
    axisTitleFontColor = pick(config.axisTitleFont.color)
    axisColor = pick(config.axisColor)
    gridColor = pick(config.gridColor)
    // The look and feel's panel color wins; the fixed colors are used only when it has none.
    background = UIManager.getColor("Panel.background") ?: if (dark) Color(0x2B2B2B) else Color.WHITE
    labelColor = if (dark) Color(0x3C3F41) else Color.WHITE
    palette = config.getPalette(config.colorScheme).map { pick(it) }
  }

  private fun isDark(): Boolean {
    val bg = UIManager.getColor("Panel.background") ?: return false
    // Integer mean of the channels: a background of 60, 63, 65 averages 62, which counts as dark.
    // Without a panel color the theme counts as light.
    return (bg.red + bg.green + bg.blue) / 3 < 128
  }

  companion object {
    private val DEFAULT_COLORS = listOf(Color(0x4E79A7), Color(0xF28E2B), Color(0xE15759), Color(0x76B7B2),
                                        Color(0x59A14F), Color(0xEDC948), Color(0xB07AA1), Color(0xFF9DA7))

    private fun baseFont(size: Float): Font = (UIManager.getFont("Label.font") ?: Font(Font.SANS_SERIF, Font.PLAIN, 12)).deriveFont(size)

    private fun vertical(font: Font): Font = font.deriveFont(AffineTransform.getRotateInstance(-Math.PI / 2))

    /**
     * Built on first access. If reading the settings throws, a fresh ChartConfig is loaded, which
     * overwrites any fields the failed load had already set.
     */
    val instance: ChartStyle by lazy {
      ChartStyle().apply {
        try {
          reload()
        }
        catch (e: Exception) {
          loadFromSettings(ChartConfig())
        }
      }
    }
  }
}

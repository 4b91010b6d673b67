/*
 * Holds chart style settings as a mutable data class and resolves palette colors from them.
 * colorSchemes maps a scheme name to a list of light/dark color pairs, and colorScheme names the
 * one in use. getPaletteColor goes through getPalette, which falls back to the first scheme for an
 * unknown name and to an empty list when no schemes exist, so a missing scheme never causes a
 * failed lookup.
 */
package com.intellij.bigdatatools.visualization.charts.style

import java.awt.Color

/**
 * The chart style settings: color schemes (palettes of light/dark colors), the chosen scheme,
 * fonts and line colors.
 */
data class ChartConfig(
  var colorScheme: String = DEFAULT_SCHEME,
  var colorSchemes: Map<String, List<ChartsJBColor>> = defaultColorSchemes,
  var axisFont: ChartsConfig.FontInfo = ChartsConfig.FontInfo(10f, ChartsJBColor(Color(0x505050), Color(0xBBBBBB))),
  var axisTitleFont: ChartsConfig.FontInfo = ChartsConfig.FontInfo(11f, ChartsJBColor(Color(0x505050), Color(0xBBBBBB))),
  var labelFont: ChartsConfig.FontInfo = ChartsConfig.FontInfo(10f, ChartsJBColor(Color.BLACK, Color(0xDDDDDD))),
  var legendFont: ChartsConfig.FontInfo = ChartsConfig.FontInfo(10f, ChartsJBColor(Color.BLACK, Color(0xDDDDDD))),
  var titleFont: ChartsConfig.FontInfo = ChartsConfig.FontInfo(14f, ChartsJBColor(Color.BLACK, Color(0xDDDDDD))),
  var axisColor: ChartsJBColor = ChartsJBColor(Color(0x9A9A9A), Color(0x6E6E6E)),
  var gridColor: ChartsJBColor = ChartsJBColor(Color(0xE6E6E6), Color(0x3C3C3C)),
  var axesTextScale: Boolean = true,
  var axesTextMinSize: Float = 8f,
) {
  fun getPalette(name: String): List<ChartsJBColor> = colorSchemes[name] ?: colorSchemes.values.firstOrNull() ?: emptyList()

  fun getPaletteColor(index: Int): Color {
    val palette = getPalette(colorScheme)
    // The index wraps around: with the eight-color Default scheme, index 9 gives the second color,
    // and an empty palette gives gray.
    return if (palette.isEmpty()) Color.GRAY else palette[index % palette.size].color
  }

  companion object {
    const val DEFAULT_SCHEME = "Default"

    private fun palette(vararg colors: Pair<Int, Int>) = colors.map { ChartsJBColor(Color(it.first), Color(it.second)) }

    /**
     * This is a getter, so each read builds a new map with new color objects, and configs built
     * from the defaults never share mutable colors. The linked map keeps Default first for
     * getPalette's fallback.
     */
    val defaultColorSchemes: Map<String, List<ChartsJBColor>>
      get() = linkedMapOf(
        DEFAULT_SCHEME to palette(0x4E79A7 to 0x6A9FD8, 0xF28E2B to 0xF5A65B, 0xE15759 to 0xEC8384, 0x76B7B2 to 0x94CFCA,
                                  0x59A14F to 0x7DC373, 0xEDC948 to 0xF2D774, 0xB07AA1 to 0xC99BBD, 0xFF9DA7 to 0xFFB8BF),
        "Contrast" to palette(0x1F77B4 to 0x4C9BE8, 0xD62728 to 0xF05556, 0x2CA02C to 0x52C952, 0x9467BD to 0xB28FD9,
                              0x8C564B to 0xB07A6E, 0x17BECF to 0x4DD9E8),
      )
  }
}

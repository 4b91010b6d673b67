/*
 * Supplies the row builders and actions of the chart style configuration panel, all working on a
 * ChartsConfigurationPanel and its chartConfig. Font size boxes write a copied FontInfo back to
 * the config and register a reset callback with the panel. Each color scheme row pairs a radio
 * button and a palette preview with edit, clone and remove buttons. These actions replace
 * config.colorSchemes with a newly built map, keep colorScheme pointing at an existing entry, and
 * finish by asking the panel to update the chart series colors.
 */
package com.intellij.bigdatatools.visualization.charts.style

import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JRadioButton

internal fun Panel.colorSchemesRows(configurationPanel: ChartsConfigurationPanel) {
  row { cell(configurationPanel.createColorSchemesPanel()) }
}

internal fun Panel.axesRows(configurationPanel: ChartsConfigurationPanel) {
  row { cell(configurationPanel.createAxesPanel()) }
}

internal fun Row.colorSchemeRow(configurationPanel: ChartsConfigurationPanel) {
  cell(configurationPanel.plotColorsList)
}

internal fun Row.restoreRow(addNewButton: JButton, restoreDefault: JButton) {
  cell(addNewButton)
  cell(restoreDefault)
}

/**
 * Font sizes of axis values and axis titles.
 */
internal fun Row.axesFirstRow(configurationPanel: ChartsConfigurationPanel) {
  cell(JLabel(ChartMessagesBundle.message("configuration.axes.font.size")))
  cell(fontSizeBox(configurationPanel, { configurationPanel.chartConfig.axisFont.size }) {
    configurationPanel.chartConfig.axisFont = configurationPanel.chartConfig.axisFont.copy(size = it)
  })
  cell(JLabel(ChartMessagesBundle.message("configuration.axes.title.font.size")))
  cell(fontSizeBox(configurationPanel, { configurationPanel.chartConfig.axisTitleFont.size }) {
    configurationPanel.chartConfig.axisTitleFont = configurationPanel.chartConfig.axisTitleFont.copy(size = it)
  })
}

internal fun Row.axesSecondRow() {
  cell(JLabel(ChartMessagesBundle.message("configuration.axes.hint")))
}

private fun fontSizeBox(configurationPanel: ChartsConfigurationPanel, current: () -> Float, onChange: (Float) -> Unit): JComponent {
  val sizes = ChartsConfigurationPanel.defaultFontSizes
  return JComboBox(sizes).apply {
    // Stored in fontSizeResets so the panel can call it again to re-sync the box with the config.
    val select = { selectedItem = sizes.firstOrNull { it == current() } ?: current() }
    select()
    configurationPanel.fontSizeResets += select
    addActionListener {
      (selectedItem as? Float)?.let {
        onChange(it)
        // The chart is refreshed after every font size change, not only after color changes.
        configurationPanel.updateChartSeriesColors()
      }
    }
  }
}

internal fun colorSchemeBlock(radioButton: JRadioButton,
                              palettePanel: PalettePanel,
                              editAction: Action,
                              removeAction: Action,
                              cloneAction: Action,
                              configurationPanel: ChartsConfigurationPanel): Panel.() -> Unit = {
  row {
    cell(radioButton)
    cell(palettePanel)
    cell(actionButton(editAction))
    cell(actionButton(cloneAction))
    // Remove is disabled when only one scheme remains; this is evaluated once, when the row is
    // built, and removeAction repeats the check itself.
    cell(actionButton(removeAction).apply { isEnabled = configurationPanel.colorSchemes.size > 1 })
  }
}

private fun actionButton(action: Action): JButton = JButton(action).apply {
  // Makes the button icon-only and flat; the action's text still shows as the tooltip through
  // SHORT_DESCRIPTION.
  hideActionText = true
  isBorderPainted = false
  isContentAreaFilled = false
}

private fun action(text: String, icon: Icon, perform: () -> Unit): Action = object : AbstractAction(text, icon) {
  init {
    putValue(Action.SHORT_DESCRIPTION, text)
  }

  override fun actionPerformed(e: ActionEvent?) = perform()
}

internal fun editAction(radioButton: JRadioButton,
                        configurationPanel: ChartsConfigurationPanel,
                        palettePanel: PalettePanel,
                        text: String,
                        icon: Icon): Action = action(text, icon) {
  val oldName = radioButton.text
  val dialog = PaletteDialog(oldName, palettePanel.palette)
  if (dialog.showAndGet()) {
    val config = configurationPanel.chartConfig
    // An empty name keeps the old one, and a name already used by another scheme falls back to the
    // old name, so renaming Contrast to Default keeps Contrast.
    val newName = dialog.getPaletteName().trim().ifEmpty { oldName }
      .takeIf { it == oldName || it !in config.colorSchemes } ?: oldName
    val palette = dialog.getPalette()
    // Rebuilds the map entry by entry so the edited scheme keeps its position; associate preserves
    // iteration order.
    config.colorSchemes = config.colorSchemes.entries.associate { (name, colors) ->
      if (name == oldName) newName to palette else name to colors
    }
    // Keeps the selection on the renamed scheme.
    if (config.colorScheme == oldName) config.colorScheme = newName
    radioButton.text = newName
    palettePanel.setPalette(palette)
    configurationPanel.updateChartSeriesColors()
  }
}

internal fun removeAction(configurationPanel: ChartsConfigurationPanel,
                          radioButton: JRadioButton,
                          title: String,
                          colorScheme: ChartsConfigurationPanel.ColorScheme,
                          text: String,
                          icon: Icon): Action = action(text, icon) {
  // The last scheme is never removed, so colorScheme can always be reset to a remaining key.
  if (configurationPanel.colorSchemes.size <= 1) return@action
  val config = configurationPanel.chartConfig
  // Falls back to title when the radio button has no text.
  val name = radioButton.text ?: title
  config.colorSchemes = config.colorSchemes - name
  configurationPanel.colorSchemes.remove(colorScheme)
  colorScheme.block?.let { configurationPanel.plotColorsList.remove(it) }
  if (config.colorScheme == name) {
    // The first remaining key in map order becomes active, and its radio button is selected to
    // match.
    config.colorScheme = config.colorSchemes.keys.first()
    configurationPanel.colorSchemes.firstOrNull { it.radioButton.text == config.colorScheme }?.radioButton?.isSelected = true
  }
  // Revalidate and repaint so the list lays itself out again after its block is removed.
  configurationPanel.plotColorsList.revalidate()
  configurationPanel.plotColorsList.repaint()
  configurationPanel.updateChartSeriesColors()
}

internal fun cloneAction(configurationPanel: ChartsConfigurationPanel,
                         radioButton: JRadioButton,
                         text: String,
                         icon: Icon): Action = action(text, icon) {
  // Copies the config's palette for the radio button's name; getPalette falls back to the first
  // scheme when that name is not found.
  configurationPanel.addColorSchemeCopy(configurationPanel.chartConfig.getPalette(radioButton.text))
}

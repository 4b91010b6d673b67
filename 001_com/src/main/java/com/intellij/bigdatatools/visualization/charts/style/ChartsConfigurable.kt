/*
 * Settings page for chart styles. createComponent lazily builds a panel from the stored config,
 * and isModified and reset delegate to that panel. apply pushes the panel's config into
 * ChartsConfig and ChartStyle. disposeUIResources drops the panel, so the next createComponent
 * rebuilds it from the stored settings.
 */
package com.intellij.bigdatatools.visualization.charts.style

import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.openapi.options.SearchableConfigurable
import javax.swing.JComponent

class ChartsConfigurable : SearchableConfigurable {
  private var configurationPanel: ChartsConfigurationPanel? = null

  override fun isModified(): Boolean {
    // With no panel, before createComponent or after disposal, nothing counts as modified.
    return configurationPanel?.isModified() ?: false
  }

  override fun reset() {
    configurationPanel?.reset()
  }

  override fun apply() {
    val panel = configurationPanel ?: return
    // Both stores get a copy rather than the instance the panel keeps editing.
    val settings = panel.chartConfig.copy()
    ChartsConfig.instance.putSettings(settings)
    ChartStyle.instance.loadFromSettings(settings)
  }

  override fun createComponent(): JComponent {
    if (configurationPanel == null) {
      configurationPanel = ChartsConfigurationPanel(ChartsConfig.instance.getSettings())
    }

    return configurationPanel!!.panel
  }

  override fun getDisplayName(): String = ChartMessagesBundle.message("configurable.displayName")

  override fun getId(): String = ID

  override fun disposeUIResources() {
    configurationPanel = null
  }

  companion object {
    const val ID = "Settings.Inlays.Charts"
  }
}

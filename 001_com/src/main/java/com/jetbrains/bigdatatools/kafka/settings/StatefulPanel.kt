package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Panel

/**
 * A panel builder that keeps its rows on the settings it was made for; usable wherever a (Panel) -> Unit is expected.
 */
interface StatefulPanel : (Panel) -> Unit {
  fun Panel.render()

  override fun invoke(panel: Panel) = panel.render()
}

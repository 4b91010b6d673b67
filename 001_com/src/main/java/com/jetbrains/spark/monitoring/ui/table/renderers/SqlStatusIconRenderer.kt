/*
 * Maps SQL query status strings to the icons shown in table cells, with TestUnknown passed to the
 * superclass alongside the map.
 */
package com.jetbrains.spark.monitoring.ui.table.renderers

import com.intellij.icons.AllIcons
import com.intellij.ui.AnimatedIcon
import com.jetbrains.bigdatatools.common.table.renderers.AbstractIconRenderer
import javax.swing.Icon

class SqlStatusIconRenderer : AbstractIconRenderer(defaultIcons, AllIcons.RunConfigurations.TestUnknown) {
  companion object {
    /**
     * RUNNING uses an animated spinner, while the Spark renderer uses a static run icon for the
     * same state.
     */
    val defaultIcons: Map<String, Icon> = mapOf("COMPLETED" to AllIcons.RunConfigurations.TestPassed,
                                                "RUNNING" to AnimatedIcon.Default(),
                                                "FAILED" to AllIcons.RunConfigurations.TestFailed)
  }
}

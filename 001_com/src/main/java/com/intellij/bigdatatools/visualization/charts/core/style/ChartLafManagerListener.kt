/*
 * Calls reload on the shared ChartStyle instance whenever the IDE look and feel changes.
 */
package com.intellij.bigdatatools.visualization.charts.core.style

import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.LafManagerListener

class ChartLafManagerListener : LafManagerListener {
  override fun lookAndFeelChanged(source: LafManager) {
    ChartStyle.instance.reload()
  }
}

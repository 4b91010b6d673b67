package com.intellij.bigdatatools.visualization.inlays.settings

/** Told when the user changed how a page is shown (its columns, filter or pagination). */
interface SettingsChangeListener {
  fun stateChanged()
}

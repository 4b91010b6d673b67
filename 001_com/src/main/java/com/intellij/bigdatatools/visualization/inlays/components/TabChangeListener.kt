package com.intellij.bigdatatools.visualization.inlays.components

/** Told the name of the page an output switched to. */
interface TabChangeListener {
  fun tabChanged(name: String)
}

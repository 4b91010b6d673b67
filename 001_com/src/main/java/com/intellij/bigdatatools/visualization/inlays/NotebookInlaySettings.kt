/*
 * Holds an inlay's height and collapsed state; null means unset.
 */
package com.intellij.bigdatatools.visualization.inlays

data class NotebookInlaySettings(val height: Int?, val collapsed: Boolean?)

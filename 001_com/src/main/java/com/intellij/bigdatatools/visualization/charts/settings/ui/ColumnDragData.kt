package com.intellij.bigdatatools.visualization.charts.settings.ui

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import javax.swing.JComponent

/**
 * What a dragged column token carries: the token component (for the drag image) and its column.
 */
internal class ColumnDragData(val source: JComponent, val data: ColumnSettings)

/*
 * Picks a cell renderer from a field's annotations. The first NoRendering or UnixtimeRendering
 * found decides; with neither present, no renderer is returned.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import javax.swing.table.TableCellRenderer

object DataRenderingUtil {
  fun getRenderer(annotations: Array<Annotation>): TableCellRenderer? {
    for (annotation in annotations) {
      when (annotation) {
        is NoRendering -> return null
        is UnixtimeRendering -> return UnixtimeRenderer()
      }
    }
    return null
  }
}

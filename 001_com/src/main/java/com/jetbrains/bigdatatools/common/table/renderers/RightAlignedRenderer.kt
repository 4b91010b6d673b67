/*
 * Material table cell renderer that right-aligns the text of its cells.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import javax.swing.SwingConstants

class RightAlignedRenderer : MaterialTableCellRenderer() {
  init {
    horizontalAlignment = SwingConstants.RIGHT
  }
}

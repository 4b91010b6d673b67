/*
 * Material table cell renderer that right-aligns its cells; open for subclassing.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import javax.swing.SwingConstants

open class NumberRenderer: MaterialTableCellRenderer() {
  init {
    horizontalAlignment = SwingConstants.RIGHT
  }
}

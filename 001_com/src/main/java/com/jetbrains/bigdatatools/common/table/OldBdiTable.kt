package com.jetbrains.bigdatatools.common.table

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.ui.getCenterComponent
import com.jetbrains.bigdatatools.table.MaterialJBScrollPane
import javax.swing.JComponent

class OldBdiTable(override val component: JComponent,
                  override val disposable: Disposable) : BdiTable {
  /**
   * The table's scroll pane in the panel's center, so the find action reaches the table; else the whole component.
   */
  override val preferredFocusedComponent: JComponent
    get() = (component.getCenterComponent() as? MaterialJBScrollPane) ?: component
}

package com.jetbrains.bigdatatools.common.table

import com.intellij.openapi.Disposable
import javax.swing.JComponent

class OldBdiTable(override val component: JComponent,
                  override val disposable: Disposable) : BdiTable {
  /**
   * There is no separate focus target; the whole component receives focus.
   */
  override val preferredFocusedComponent: JComponent
    get() = component
}

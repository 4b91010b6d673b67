/*
 * Contract for a disposable controller that exposes one Swing component.
 */
package com.jetbrains.bigdatatools.monitoring.toolwindow

import com.intellij.openapi.Disposable
import javax.swing.JComponent

interface ComponentController : Disposable {
  val component: JComponent

}

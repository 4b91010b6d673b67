/*
 * Handle for a table view: its component, its focus target and its Disposable lifetime.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.openapi.Disposable

import javax.swing.JComponent

interface BdiTable {
  val component: JComponent
  val preferredFocusedComponent: JComponent

  val disposable: Disposable
}

/*
 * Wraps a Swing widget that edits a Python interpreter path.
 */
package com.jetbrains.bigdatatools.common.integration.python

import javax.swing.JComponent

interface PySdkChoosingComponent {
  var selectedSdkPath: String
  fun getComponent(): JComponent
}

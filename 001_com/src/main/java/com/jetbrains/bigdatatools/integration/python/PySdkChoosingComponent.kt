/*
 * Describes a Swing interpreter chooser whose selection is read and written as a home path string.
 */
package com.jetbrains.bigdatatools.integration.python

import javax.swing.JComponent

interface PySdkChoosingComponent {
  val component: JComponent
  
  var selectedSdkPath: String
}

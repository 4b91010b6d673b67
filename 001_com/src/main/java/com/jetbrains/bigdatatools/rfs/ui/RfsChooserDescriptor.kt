/*
 * Chooser defaults: single selection, empty description, every file choosable.
 */
package com.jetbrains.bigdatatools.rfs.ui

import com.jetbrains.bigdatatools.rfs.driver.FileInfo

open class RfsChooserDescriptor(val multipleSelection: Boolean = false) {
  open fun description() = ""

  open fun canChoose(fileInfo: FileInfo) = true
}

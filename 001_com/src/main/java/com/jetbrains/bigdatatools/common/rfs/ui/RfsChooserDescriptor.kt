/*
 * Chooser settings that subclasses override; by default selection is single, the description is
 * empty and every file can be chosen.
 */
package com.jetbrains.bigdatatools.common.rfs.ui

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo

open class RfsChooserDescriptor(val multipleSelection: Boolean = false) {
  open fun description(): String = ""
  open fun canChoose(fileInfo: FileInfo): Boolean = true
}

/*
 * Restricts a remote file chooser to directories and supplies a matching localized description.
 */
package com.jetbrains.bigdatatools.rfs.ui

import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.util.MessagesBundle

class RfsDirOnlyDescriptor(multipleSelection: Boolean) : RfsChooserDescriptor(multipleSelection) {
  /**
   * Files are rejected; only entries reporting isDirectory() can be chosen.
   */
  override fun canChoose(fileInfo: FileInfo)= fileInfo.isDirectory()

  /**
   * The text comes from the message bundle.
   */
  override fun description() = MessagesBundle.message("rfs.file.chooser.descriptor.dirs.only")
}

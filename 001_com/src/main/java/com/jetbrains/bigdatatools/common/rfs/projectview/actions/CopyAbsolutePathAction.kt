/*
 * Copies the file's path in its string form, forced to begin with a slash. The same string serves
 * both the menu preview and the actual copy.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.util.withPrefixSlash
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class CopyAbsolutePathAction : CopyFilePathActionBase(MessagesBundle.message("rfs.action.copyFilePathToClipboard.absolutePath")) {
  override fun getQualifiedName(fileInfo: FileInfo, preview: Boolean): String {
    return fileInfo.path.stringRepresentation().withPrefixSlash()
  }
}

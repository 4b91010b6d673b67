/*
 * Copies the file's external path, the same string for the menu preview and the actual copy.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class CopyFilePathAction : CopyFilePathActionBase(MessagesBundle.message("rfs.action.copyFilePathToClipboard.fullPath")) {
  override fun getQualifiedName(fileInfo: FileInfo, preview: Boolean): String {
    return fileInfo.externalPath
  }
}

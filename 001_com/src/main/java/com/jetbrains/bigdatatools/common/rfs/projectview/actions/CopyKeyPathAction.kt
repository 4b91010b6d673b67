/*
 * Copies the object key of a file in a multi-bucket storage. isApplicable narrows the base checks
 * to MultibucketFileInfo entries whose path is not a bucket itself.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class CopyKeyPathAction : CopyFilePathActionBase(MessagesBundle.message("rfs.action.copyFilePathToClipboard.keyPath")) {
  override fun getQualifiedName(fileInfo: FileInfo, preview: Boolean): String {
    (fileInfo as? MultibucketFileInfo)?.key?.let { return it }
    // Other file infos, or a null key, give an empty string instead of null, so the base update
    // does not hide the action on that ground; isApplicable does the filtering.
    return ""
  }

  override fun isApplicable(c: RfsProjectPaneActionContext): Boolean {
    val fileInfo = c.selectedFileInfo
    return super.isApplicable(c)
           && fileInfo is MultibucketFileInfo
           && !MultiBucketUtils.isBucket(fileInfo.path)
  }
}

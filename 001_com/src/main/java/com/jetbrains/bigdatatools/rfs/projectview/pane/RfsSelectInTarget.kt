/*
 * Lets the IDE's select-in action reveal an open file in the remote file pane, using the remote
 * file info attached to the virtual file under the viewer's key.
 */
package com.jetbrains.bigdatatools.rfs.projectview.pane

import com.intellij.ide.SelectInContext
import com.intellij.ide.SelectInTarget
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.util.RfsUtil
import com.jetbrains.bigdatatools.common.rfs.view.RfsFileTypeViewer

class RfsSelectInTarget(private val paneOwner: RfsPaneActionsOwner) : SelectInTarget {
  override fun canSelect(context: SelectInContext?): Boolean {
    val virtualFile = context?.virtualFile ?: return false
    // Only files that carry this info are offered, so local files are not.
    return virtualFile.getUserData(RfsFileTypeViewer.REMOTE_FS_INFO_KEY) != null
  }

  override fun selectIn(context: SelectInContext?, requestFocus: Boolean) {
    val vFile = context?.virtualFile ?: return
    val fileInfo = vFile.getUserData(RfsFileTypeViewer.REMOTE_FS_INFO_KEY) ?: return
    // Selection is delegated to RfsUtil with the pane owner given at construction.
    RfsUtil.select(fileInfo, paneOwner)
  }
}

/*
 * Tree node for SFTP files that adds a symlink overlay to the default idle icon when the node's
 * file info is an SftpFileInfo marked as a symbolic link.
 */
package com.jetbrains.bigdatatools.sftp.rfs

import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import com.intellij.util.PlatformIcons
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpFileInfo
import javax.swing.Icon

class SftpFileRfsTreeNode(
  project: Project,
  rfsPath: RfsPath,
  driver: Driver
) : DriverFileRfsTreeNode(project, rfsPath, driver) {
  override fun getIdleIcon(): Icon? {
    val icon = super.getIdleIcon()
    // Nodes whose file info is missing or not SFTP keep the base icon unchanged.
    val sftpFileInfo = fileInfo as? SftpFileInfo ?: return icon

    // LayeredIcon stacks the symlink badge over the base icon, and the trailing elvis falls back
    // to the base icon if the result is null.
    return (if (sftpFileInfo.isSymbolicLink) LayeredIcon.create(icon, PlatformIcons.SYMLINK_ICON) else icon) ?: icon
  }
}

/*
 * Tree node for Tencent COS paths that shows the bucket icon when MultiBucketUtils reports the
 * path as a bucket, and the inherited idle icon for every other path.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.panel

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import org.jetbrains.hdfsplugin.icons.Icons
import javax.swing.Icon

class TencentCosRfsTreeNode(project: Project, rfsPath: RfsPath, driver: Driver) : DriverFileRfsTreeNode(project, rfsPath, driver) {
  override fun getIdleIcon(): Icon? {
    return if (MultiBucketUtils.isBucket(rfsPath)) Icons.S3_BUCKET_ICON else super.getIdleIcon()
  }
}

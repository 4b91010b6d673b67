/*
 * Tree node for OSS entries that shows the S3 bucket icon for bucket paths and the default
 * DriverFileRfsTreeNode icon for everything else.
 */
package org.com.jetbrains.bigdatatools.alibaba.panel

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import org.jetbrains.hdfsplugin.icons.Icons
import javax.swing.Icon

class AlibabaOssRfsTreeNode(project: Project, rfsPath: RfsPath, driver: Driver) : DriverFileRfsTreeNode(project, rfsPath, driver) {
    override fun getIdleIcon(): Icon? {
        // The decision is made from the path alone.
        if (MultiBucketUtils.isBucket(rfsPath))
            return Icons.S3_BUCKET_ICON
        else
            return super.getIdleIcon()
    }
}

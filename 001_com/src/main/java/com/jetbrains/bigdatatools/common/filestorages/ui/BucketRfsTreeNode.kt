/*
 * Tree node for a bucket that shows a versioned icon and tooltip when the driver's controller
 * reports the bucket as versioned.
 */
package com.jetbrains.bigdatatools.common.filestorages.ui

import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageDriver
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import icons.BigdatatoolsCommonIcons
import javax.swing.Icon

class BucketRfsTreeNode(project: Project,
                        rfsPath: RfsPath,
                        driver: Driver) : DriverFileRfsTreeNode(project, rfsPath, driver) {

  override fun update(presentation: PresentationData) {
    super.update(presentation)
    // The tooltip is set after super.update, so it replaces any tooltip the base update set.
    if (isVersioned()) {
      presentation.tooltip = MessagesBundle.message("rfs.node.bucket.is.versioned")
    }
  }

  override fun getIdleIcon(): Icon {
    return if (isVersioned()) BigdatatoolsCommonIcons.StorageIcons.BucketVersioned
    else BigdatatoolsCommonIcons.StorageIcons.Bucket
  }

  private fun isVersioned(): Boolean {
    // Drivers that are not CloudStorageDriver give false. The check reads only the cache, so a
    // bucket whose status has not been loaded shows as unversioned until it is.
    val cloudDriver = driver as? CloudStorageDriver ?: return false
    return cloudDriver.storageController.isBucketVersioned(MultiBucketUtils.getBucketName(rfsPath)) == true
  }
}

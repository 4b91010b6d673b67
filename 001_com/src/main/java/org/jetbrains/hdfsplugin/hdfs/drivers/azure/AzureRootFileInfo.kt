/*
 * Gives the Azure driver its root entry, at the driver's root path, with the home URI as external
 * path and no permissions.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.azure

import com.jetbrains.bigdatatools.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.rfs.driver.RfsPath

class AzureRootFileInfo(override val driver: AzureDriver) : RootFileInfo() {
  override val permission: FilePermission? = null
  override val externalPath: String = driver.doGetHomeUri()
  override val path: RfsPath = driver.root
}

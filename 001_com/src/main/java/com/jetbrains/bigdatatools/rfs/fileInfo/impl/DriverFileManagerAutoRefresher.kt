/*
 * Refreshes the driver's root listing on a timer, skipping any tick that comes less than
 * REFRESH_TIMEOUT after the last update or while the driver is not connected; driverUpdated
 * restarts that window.
 */
package com.jetbrains.bigdatatools.rfs.fileInfo.impl

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.rfs.fileInfo.FileInfoRefreshType
import com.jetbrains.bigdatatools.rfs.util.RfsKeys
import com.jetbrains.bigdatatools.util.BdtRefresher

class DriverFileManagerAutoRefresher(val fileInfoManager: DriverCacheFileInfoManager) : Disposable {
  /**
   * Starts at construction time, so a tick within REFRESH_TIMEOUT of creation does nothing.
   */
  private var lastUpdateTime: Long = System.currentTimeMillis()

  init {
    val refresher = BdtRefresher(this, RfsKeys.REFRESH_TIMEOUT, true) {
      val root = listOf(fileInfoManager.getDriver().root)

      val needTime = System.currentTimeMillis() - lastUpdateTime
      if (needTime < RfsKeys.REFRESH_TIMEOUT)
        return@BdtRefresher

      if (fileInfoManager.driverConnectionStatus != DriverConnectionStatus.CONNECTED)
        return@BdtRefresher

      // Refreshes the root's children and propagates, with withoutFireEvent set to true.
      fileInfoManager.refresh(nodeInfo = root,
                              FileInfoRefreshType.REFRESH_CHILD_AND_PROPAGATE,
                              withoutEvent = false,
                              withoutFireEvent = true,
                              initiatedByUser = true)
      driverUpdated()
    }
    refresher.startIfRequired()
  }

  override fun dispose() {

  }

  /**
   * Public, so calling it postpones the next automatic refresh.
   */
  fun driverUpdated() {
    lastUpdateTime = System.currentTimeMillis()
  }
}

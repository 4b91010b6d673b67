/*
 * Registers Linode as a connection type under the storage group, supplying its id, display name
 * and driver icon.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import org.com.jetbrains.bigdatatools.linode.LinodeDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class LinodeConnectionGroup : ConnectionFactory<LinodeConnectionData>("LinodeConnectionGroup",
                                                                      HdfsMessagesBundle.message("group.name.linode"),
                                                                      LinodeDriver.getDriverIcon(),
                                                                      "StorageConnectionGroup") {

  /**
   * New connections always start with multi-bucket support enabled, which the bare
   * LinodeConnectionData constructor does not set.
   */
  override fun newData(): LinodeConnectionData =
    LinodeConnectionData().also {
      it.isMultiBucketSupport = true
    }
}

/*
 * Registers SFTP as a connection group under the parent id "FSConnectionGroup". Each new
 * connection in the group starts as an SftpConnectionData with all default values.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.util.InternalFeature
import org.jetbrains.hdfsplugin.hdfs.drivers.SftpDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class SftpConnectionGroup : ConnectionGroup("SftpConnectionGroup",
  HdfsMessagesBundle.message("group.name.sftp"),
  SftpDriver.driverIcon,
  "FSConnectionGroup"), InternalFeature {
  /**
   * The group is hidden, whatever other state holds.
   */
  override val isVisible: Boolean
    get() = false

  override fun newData(): ConnectionData {
    return SftpConnectionData()
  }
}

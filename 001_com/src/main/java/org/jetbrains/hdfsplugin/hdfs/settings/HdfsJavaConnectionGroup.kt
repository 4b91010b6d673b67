/*
 * Registers the HDFS Java connection type under ID, with its bundle title, the driver icon and the
 * "FSConnectionGroup" value, and supplies fresh connection data.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import org.com.jetbrains.bigdatatools.hdfs.driver.HdfsDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class HdfsJavaConnectionGroup : ConnectionFactory<HdfsJavaConnectionData>(ID,
                                                                          HdfsMessagesBundle.message("group.name.hdfs.java"),
                                                                          HdfsDriver.driverIcon,
                                                                          "FSConnectionGroup") {

  /**
   * Each call gives a new instance with constructor defaults, whose init runs the tunnel
   * migration.
   */
  override fun newData(): HdfsJavaConnectionData = HdfsJavaConnectionData()

  companion object {
    val ID = "HdfsJavaConnectionGroup"
  }
}

/*
 * Registers DigitalOcean Spaces as a connection kind. The factory gets the id
 * "DigitalOceanSpacesGroup", the localized group name, the driver icon and the string
 * "StorageConnectionGroup", and it creates blank connection data for new connections.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import org.com.jetbrains.bigdatatools.digitalspaces.DigitalOceanSpacesDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class DigitalOceanSpacesConnectionGroup : ConnectionFactory<DigitalOceanSpacesConnectionData>("DigitalOceanSpacesGroup",
                                                                                              HdfsMessagesBundle.message(
                                                                                                "group.name.dospaces"),
                                                                                              DigitalOceanSpacesDriver.driverIcon,
                                                                                              "StorageConnectionGroup") {
  /**
   * Each call returns fresh data with the default key-pair authentication and the default
   * endpoint. Multi-bucket support is switched on before the data is handed out.
   */
  override fun newData(): DigitalOceanSpacesConnectionData = DigitalOceanSpacesConnectionData().apply {
    isMultiBucketSupport = true
  }
}

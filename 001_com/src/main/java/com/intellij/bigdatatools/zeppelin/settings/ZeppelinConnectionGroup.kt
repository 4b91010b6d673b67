/*
 * Registers Zeppelin as a connection kind by passing the factory id, a localized display name, the
 * driver icon and NotebookConnectionGroup to the base factory, and supplies the defaults for each
 * new connection.
 */
package com.intellij.bigdatatools.zeppelin.settings

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory

class ZeppelinConnectionGroup : ConnectionFactory<ZeppelinConnectionData>("ZeppelinConnections",
                                                                                                         ZepMessagesBundle.message(
                                                                                                           "connection.group.name.zeppelin"),
                                                                                                         ZeppelinDriver.driverIcon,
                                                                                                         "NotebookConnectionGroup") {
  /**
   * Each call returns a fresh data object, so editing one new connection never changes another.
   * The defaults point at port 8080 on the local machine with ztoolsEnabled switched on.
   */
  override fun newData(): ZeppelinConnectionData = ZeppelinConnectionData().apply {
    name = "Zeppelin connection"
    uri = "localhost:8080"
    ztoolsEnabled = true
  }
}

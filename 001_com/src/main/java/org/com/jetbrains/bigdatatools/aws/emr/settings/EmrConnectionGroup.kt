/*
 * Registers EMR as a connection type by passing its id, localized name, icon and category string
 * to the shared factory, and creates blank settings objects on request.
 */
package org.com.jetbrains.bigdatatools.aws.emr.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class EmrConnectionGroup : ConnectionFactory<EmrConnectionData>(
  ID,
  HdfsMessagesBundle.message("group.name.emr"),
  Icons.EMR_ICON,
  "DataProcessingPlatforms") {
  override fun newData() = EmrConnectionData()

  companion object {
    const val ID = "EmrConnectionGroup"
  }
}

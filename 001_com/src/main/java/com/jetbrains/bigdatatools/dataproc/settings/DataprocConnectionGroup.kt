/*
 * Registers Dataproc as a connection type. The superclass receives the group ID, a localized
 * display name, the Dataproc icon and a category string. newData builds the settings object for
 * each new connection.
 */
package com.jetbrains.bigdatatools.dataproc.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.common.util.InternalFeature
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthType
import icons.DataprocIcons

class DataprocConnectionGroup : ConnectionFactory<DataprocConnectionData>(ID,
                                                                           DataprocMessagesBundle.message("group.name.dataproc"),
                                                                           DataprocIcons.Dataproc,
                                                                           "DataProcessingPlatforms"
),
                                 InternalFeature {
  /**
   * Each new connection starts with account-based gcloud authentication; its other fields keep the
   * DataprocConnectionData defaults.
   */
  override fun newData(): DataprocConnectionData {
    return DataprocConnectionData().also {
      it.authType = GcloudAuthType.ACCOUNT.id
    }
  }

  companion object {
    const val ID = "DataprocConnectionGroup"
  }
}

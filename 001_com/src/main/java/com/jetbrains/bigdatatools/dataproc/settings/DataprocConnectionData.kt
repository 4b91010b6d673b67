package com.jetbrains.bigdatatools.dataproc.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.dataproc.rfs.DataprocDriver
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle
import com.jetbrains.bigdatatools.gcloud.connection.GCloudData
import icons.DataprocIcons
import javax.swing.Icon

/**
 * A connection to the Dataproc service of one project and region. The endpoint, when set, replaces the region's
 * service address (`host:port`; with `http://` the channel is plaintext). The connections created for a cluster's
 * web interfaces are kept by cluster name and interface name.
 */
class DataprocConnectionData : GCloudData(DataprocMessagesBundle.message("group.name.dataproc")) {
  var region: String = "us-central1"

  var endpoint: String? = null

  var attachedConnections: MutableMap<String, MutableMap<String, String>> = mutableMapOf()

  override fun getIcon(): Icon = DataprocIcons.Dataproc

  override fun createDriverImpl(project: Project?, isTest: Boolean): DataprocDriver = DataprocDriver(this, project)

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<DataprocConnectionData> =
    object : ConnectionConfigurable<DataprocConnectionData>(this, project, parentGroup.icon) {
      private val settingsCustomizer = DataprocSettingsCustomizer(project, connectionData, disposable)
      override fun createSettingsCustomizer(): DataprocSettingsCustomizer = settingsCustomizer
      override fun createConnectionTesting(): ConnectionTesting<DataprocConnectionData> =
        DataprocConnectionTesting(project, settingsCustomizer)
    }

  override fun copyFrom(other: ConnectionData): DataprocConnectionData {
    super.copyFrom(other)
    return this
  }
}

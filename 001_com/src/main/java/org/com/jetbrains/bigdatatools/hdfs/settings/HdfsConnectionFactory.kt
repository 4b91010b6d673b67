/*
 * Builds HDFS connection settings from a generic remote file system request and returns null for
 * any other group. A blank data object, per-project only when a project is given, is filled with
 * the URL, default "hadoop" credentials, explicit-address mode and the name. An optional "user"
 * entry and an SSH config are applied last.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionFactory
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionGroup
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsPropertySource

class HdfsConnectionFactory : RfsConnectionFactory {
  override fun create(groupId: String,
                      project: Project?,
                      name: String,
                      sshConfig: String?,
                      url: String,
                      additionalData: Map<String, String>): ConnectionData? {
    // Any group other than the HDFS Java one is rejected here before any data is created.
    if (groupId != HdfsJavaConnectionGroup.ID) return null

    val connectionData: HdfsJavaConnectionData
    // The first parameter keeps its default value
    var blankData: ConnectionData = HdfsJavaConnectionGroup().createBlankData(isPerProject = project != null)
    // The cast only succeeds while this group's createBlankData returns HdfsJavaConnectionData.
    connectionData = blankData as HdfsJavaConnectionData
    connectionData.address = url
    val instance = Credentials("hadoop")
    connectionData.setCredentials(instance, "hdfs_java_username")
    connectionData.authenticationType = HdfsPropertySource.EXPLICIT_ADDRESS.id
    connectionData.name = name
    // This runs after the default credentials are set, so a "user" entry is the last username
    // applied.
    additionalData.get("user")?.let {
      connectionData.setUsername(it)
    }
    // Without an SSH config, the tunnel data stays as the blank object left it.
    if (sshConfig != null) {
      connectionData.tunnelData = ConnectionSshTunnelData(true, sshConfig)
    }

    return connectionData
  }

}

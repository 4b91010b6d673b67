/*
 * Builds Spark monitoring connection settings from a name, URL and optional SSH config. It only
 * answers for the SparkMonitoringConnections group and returns null for any other group id.
 */
package com.jetbrains.spark.monitoring.rfs.driver

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionFactory
import com.jetbrains.spark.monitoring.settings.SparkConnectionGroup

class SparkMonitoringConnectionFactory : RfsConnectionFactory {
    override fun create(groupId: String, project: Project?, name: String, sshConfig: String?, url: String, additionalData: Map<String, String>): ConnectionData? {
        if (groupId != "SparkMonitoringConnections")
            return null

        // The second argument is true only when a project is given.
        val connData = SparkConnectionGroup().createBlankData(null, project != null)
        connData.uri = url
        connData.name = name
        // Without an SSH config, the tunnel data stays as the blank data set it.
        sshConfig?.let {
            connData.tunnelData = ConnectionSshTunnelData(true, it)
        }
        return connData
    }
}

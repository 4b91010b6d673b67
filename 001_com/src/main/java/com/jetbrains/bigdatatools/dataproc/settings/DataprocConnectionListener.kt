/*
 * Reacts to the removal of a Dataproc connection by offering, in a notification, to remove the
 * connections that were attached to it. The attached IDs are read from the removed data right
 * away. In a deferred invokeLater block they are matched against the project's current
 * connections. Only the matches are offered, and the notification's action removes them when
 * clicked.
 */
package com.jetbrains.bigdatatools.dataproc.settings

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsListener
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.util.invokeLater
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class DataprocConnectionListener : ConnectionSettingsListener {
  override fun onConnectionRemoved(project: Project?, removedConnectionData: ConnectionData) {
    // Removals of any other connection type are ignored.
    if (removedConnectionData !is DataprocConnectionData) return

    // attachedConnections holds nested maps; the values of every inner map are flattened into one
    // list of IDs that are later compared with innerId.
    val attachedConnections = removedConnectionData.attachedConnections.flatMap { it.value.values }

    invokeLater {
      val connectionsOfProject = RfsConnectionDataManager.getInstance()?.getConnections(project)
      // When no manager instance is available, this is an empty list, so nothing matches and no
      // notification appears.
      val innerIds = connectionsOfProject?.map { it.innerId } ?: emptyList()

      // Offer to remove the still existing connections that were attached to the removed one
      val existsConnections = attachedConnections.intersect(innerIds)
      // A notification is shown only when at least one attached connection still exists.
      if (existsConnections.isEmpty()) return@invokeLater

      RfsNotificationUtils.notifySuccess(
        HdfsMessagesBundle.message("emr.remove.linked.connections.desc"),
        DataprocMessagesBundle.message("emr.remove.linked.connections.title"),
        object : DumbAwareAction(HdfsMessagesBundle.message("emr.remove.linked.connections.action")) {
          override fun actionPerformed(e: AnActionEvent) {
            existsConnections.forEach {
              // Each connection is looked up again at click time, so one already removed in the
              // meantime is skipped.
              val conn = RfsConnectionDataManager.getInstance()?.getConnectionById(project, it) ?: return@forEach
              RfsConnectionDataManager.getInstance()?.removeConnection(project, conn)
            }
          }
        }
      )
    }
  }

  override val id: String get() = "EmrConnectionSettingsListener"
}

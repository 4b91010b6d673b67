/*
 * Reacts to connection deletion. When the deleted connection is an EMR one, it finds which of its
 * attached connections still exist and shows a notification whose action deletes them. The
 * attached ids are collected before the deferred UI work, and each id is looked up again when the
 * action runs.
 */
package org.com.jetbrains.bigdatatools.aws.emr.settings

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsListener
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.util.invokeLater
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class EmrConnectionListener : ConnectionSettingsListener {
  override fun onConnectionRemoved(project: Project?, removedConnectionData: ConnectionData) {
    if (removedConnectionData !is EmrConnectionData)
      return

    // attachedConnections is a map of maps; only the innermost values are kept, flattened into one
    // list of ids to compare with innerId.
    val attachedConnections = removedConnectionData.attachedConnections.entries.flatMap { it.value.entries.map { it.value } }
    invokeLater {
      // The intersection drops links that are already gone. If the manager instance is null, the
      // list is empty, so no notification appears.
      val existsConnections = attachedConnections.intersect(RfsConnectionDataManager.getInstance()?.getConnections(project)?.map {
        it.innerId } ?: listOf())
      if(existsConnections.isEmpty())
        return@invokeLater

      RfsNotificationUtils.notifySuccess(HdfsMessagesBundle.message("emr.remove.linked.connections.desc"),
                                         HdfsMessagesBundle.message("emr.remove.linked.connections.title"),
                                         object : DumbAwareAction(HdfsMessagesBundle.message("emr.remove.linked.connections.action")) {
                                           override fun actionPerformed(e: AnActionEvent) {
                                             existsConnections.forEach {
                                               // A connection removed between the notification and
                                               // the click is skipped rather than causing a
                                               // failure.
                                               val conn = RfsConnectionDataManager.getInstance()?.getConnectionById(project,
                                                 it) ?: return@forEach
                                               RfsConnectionDataManager.getInstance()?.removeConnection(project, conn)
                                             }
                                           }
                                         })
    }
  }

  override val id: String
    get() = "EmrConnectionSettingsListener"
}

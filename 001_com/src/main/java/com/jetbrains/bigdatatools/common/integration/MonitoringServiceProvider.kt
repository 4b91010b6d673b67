/*
 * Lets registered monitoring providers handle a tracking URL, with the system browser as the
 * fallback. The companion asks each provider through canOpenUrl, in extension order, and opens the
 * browser when none supports the group. canOpenUrl looks for a connection by driver id, then by
 * matching host and port. It then opens the tool window, offers to enable a disabled match, or
 * shows a notification to select, create or browse. Choosing or creating a connection calls a
 * wrapped rememberConnection, which runs canOpenUrl again with the new id.
 */
package com.jetbrains.bigdatatools.common.integration

import com.intellij.ide.BrowserUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.util.ui.UI
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.httpUrl
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.net.URL

interface MonitoringServiceProvider {
  companion object {
    private val EXTENSION_POINT_NAME = ExtensionPointName.create<MonitoringServiceProvider>(
      "com.intellij.bigdatatools.monitoring.monitoringProvider")


    /**
     * Stops after the first provider that returns connection data, so later providers are never
     * asked; the data itself is discarded.
     */
    fun createNewMonitoringConnection(groupId: String, project: Project, perProject: Boolean) {
      EXTENSION_POINT_NAME.extensionList.forEach {
        val connectionData = it.openNewConnectionSettings(groupId, project, perProject)
        if (connectionData != null)
          return
      }
    }

    fun openJobUrl(groupId: String, project: Project, url: String, monitoringDriverId: String?, selectOption: MonitoringOpenOptions?) {
      // canOpenUrl returns null for an unsupported group and true otherwise, so this yields the
      // first supporting provider, which has already acted on the URL.
      val provider = EXTENSION_POINT_NAME.extensionList.firstNotNullOfOrNull {
        it.canOpenUrl(groupId, project, url, monitoringDriverId, selectOption)
      }
      if (provider == null) {
        BrowserUtil.browse(url)
      }
    }

    /**
     * Looked up again on every access rather than cached.
     */
    val notificationGroup: NotificationGroup
      get() = NotificationGroupManager.getInstance().getNotificationGroup("BDT Monitoring")
  }

  /**
   * A false result makes canOpenUrl return null, letting openJobUrl move on to the next provider.
   */
  fun isSupport(groupId: String): Boolean

  fun openNewConnectionSettings(groupId: String, project: Project, perProject: Boolean): ConnectionData?

  fun typeOfMonitoring(): String

  fun collectStatistics(project: Project)

  fun createConnection(project: Project, trackingUrl: String, selectOption: MonitoringOpenOptions): ConnectionData?

  fun openToolWindowController(project: Project, trackingUrl: String, connection: ConnectionData)

  fun getConnectionById(project: Project, monitoringDriverId: String): ConnectionData?

  fun getConnectionsByProject(project: Project): List<ConnectionData>?

  fun canOpenUrl(groupId: String,
                 project: Project,
                 trackingUrl: String,
                 monitoringDriverId: String?,
                 selectOption: MonitoringOpenOptions?): Boolean? {
    // Null rather than false marks the group as not handled, as opposed to handled.
    if (!isSupport(groupId))
      return null

    // A null, empty or whitespace-only driver id skips the id lookup and goes straight to
    // host/port matching.
    val possibleConnectionByDriver = if (monitoringDriverId.isNullOrBlank()) null else getConnectionById(project, monitoringDriverId)
    val connectionToOpen = possibleConnectionByDriver
                           ?: getConnectionDataForUrl(project, trackingUrl) // by default open connection if connection for port/host is the same

    // The callback is wrapped so remembering an id also retries with that id. The retry passes a
    // null option, so a second miss shows only the browser action and never wraps again.
    if (connectionToOpen == null)
      createConnectionPopup(project, trackingUrl, selectOption?.let { option ->
        option.copy(rememberConnection = { id ->
                      option.rememberConnection(id)
                      canOpenUrl(groupId, project, trackingUrl, id, null)
                    })
      })
    else if (!connectionToOpen.isEnabled) {
      enableConnectionPopup(project, connectionToOpen)
    }
    else
      openToolWindowController(project, trackingUrl, connectionToOpen)

    // True for every supported group, even when only a notification was shown and nothing was
    // opened yet.
    return true
  }

  private fun getConnectionDataForUrl(project: Project, url: String): ConnectionData? {
    val connections = getConnectionsByProject(project)
    val currentUrl = URL(url)
    return connections?.firstOrNull {
      val connectionUrl = URL(httpUrl(it))
      currentUrl.host == connectionUrl.host && currentUrl.port == connectionUrl.port
    }

  }

  /**
   * Enabling does not open the URL; the user must trigger it again afterwards.
   */
  private fun enableConnectionPopup(project: Project, connection: ConnectionData) {
    notificationGroup
      .createNotification(MessagesBundle.message("popup.enable.text", typeOfMonitoring()),
                          MessagesBundle.message("popup.enable.descr", typeOfMonitoring(),
                                                 connection.name, connection.uri),
                          NotificationType.INFORMATION)
      .addAction(object : NotificationAction(MessagesBundle.message("popup.enable")) {
        override fun actionPerformed(e: AnActionEvent, notification: Notification) {
          // Only ENABLED_KEY is passed as changed. If the manager instance is null, the flag
          // changes in memory but is not saved.
          connection.isEnabled = true
          notification.expire()
          RfsConnectionDataManager.getInstance()?.modifyConnection(project, connection, listOf(CommonSettingsKeys.ENABLED_KEY))
        }
      })
      .notify(project)
  }

  private fun showInputDialogWithDescription(project: Project, connectionGroupID: String): ConnectionData? {

    // A null manager gives an empty list, so the dialog shows an empty combo box.
    val connections: List<ConnectionData> = RfsConnectionDataManager.getInstance()?.getConnectionsByGroupId(connectionGroupID,
                                                                                                            project) ?: emptyList()
    val input: ComboBox<ConnectionData> = ComboBox(connections.toTypedArray())
    // The first connection is preselected, so pressing OK at once returns it.
    connections.firstOrNull()?.let {
      input.selectedItem = it
    }
    // Each entry is rendered as its name followed by its uri in brackets, e.g. name [uri].
    input.renderer = CustomListCellRenderer<ConnectionData> { it.name + " [${it.uri}]" }

    val dialogBuilder = DialogBuilder(project)
    dialogBuilder.addOkAction()
    dialogBuilder.addCancelAction()
    dialogBuilder.setTitle(MessagesBundle.message("dialog.select.monitoring.title", typeOfMonitoring()))

    dialogBuilder.setNorthPanel(
      UI.PanelFactory.panel(input)
        .withLabel(MessagesBundle.message("dialog.select.monitoring.label"))
        .createPanel()
    )
    dialogBuilder.setPreferredFocusComponent(input)

    // showAndGet blocks until the dialog closes; Cancel, or no selection, gives null.
    return if (dialogBuilder.showAndGet())
      input.selectedItem as? ConnectionData
    else null
  }

  /**
   * The select and create actions are added only when an option is present; the browser action is
   * always added.
   */
  private fun createConnectionPopup(project: Project, trackingUrl: String, selectOption: MonitoringOpenOptions?) {
    val notification = notificationGroup
      .createNotification(MessagesBundle.message("popup.cannotFind.text", typeOfMonitoring()),
                          MessagesBundle.message("popup.cannotFind.descr", typeOfMonitoring(), trackingUrl),
                          NotificationType.INFORMATION)
    if (selectOption != null) {
      notification.addAction(object : NotificationAction(MessagesBundle.message("popup.select")) {
        override fun actionPerformed(e: AnActionEvent, notification: Notification) {
          try {
            // Cancelling returns early without remembering anything, and the finally block still
            // expires the notification.
            val enteredName: ConnectionData = showInputDialogWithDescription(project, "TODO") ?: return
            selectOption.rememberConnection(enteredName.innerId)
          }
          finally {
            // Expiring in finally closes the notification whether the user picked, cancelled, or
            // an exception was thrown.
            notification.expire()
          }
        }
      })

      notification.addAction(object : NotificationAction(MessagesBundle.message("popup.create")) {
        override fun actionPerformed(e: AnActionEvent, notification: Notification) {
          try {
            // A null result from createConnection leaves nothing remembered, and no retry happens.
            val connectionName = createConnection(project, trackingUrl, selectOption) ?: return
            selectOption.rememberConnection(connectionName.innerId)
          }
          finally {
            notification.expire()
          }
        }
      })
    }

    notification.addAction(object : NotificationAction(MessagesBundle.message("open.in.browser.title")) {
      override fun actionPerformed(e: AnActionEvent,
                                   notification: Notification) {
        notification.expire()
        BrowserUtil.browse(trackingUrl)
        // Statistics are collected only on this browser path, not when a connection is picked or
        // created.
        collectStatistics(project)
      }
    })
    notification.notify(project)
  }
}

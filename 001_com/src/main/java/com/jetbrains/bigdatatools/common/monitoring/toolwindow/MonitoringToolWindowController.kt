/*
 * setUp stores the tool window, ties this controller's disposal to it and listens to driver
 * changes. Each update finds the enabled, supported connections, removes tabs whose connection id
 * is gone, renames existing tabs and creates tabs for new ones, so calling it again is harmless.
 * Tabs are matched to connections by the id stored as user data.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.settings.ConnectionSettings
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import java.awt.GridBagLayout
import javax.swing.JPanel
import com.jetbrains.bigdatatools.monitoring.toolwindow.MonitoringToolWindowController as FocusableToolWindowController

/**
 * Fills a monitoring tool window with one tab per enabled connection of its kind (the main controller of the
 * connection) and keeps the tabs in step with the connections; with none, the tab offers to create one.
 */
abstract class MonitoringToolWindowController(val project: Project) : FocusableToolWindowController {
  abstract val helpTopicId: String

  abstract val settings: IntervalUpdateSettings

  abstract fun createConnectionGroup(): ConnectionFactory<*>

  abstract fun isSupportedData(connectionData: ConnectionData): Boolean

  abstract fun createMainController(connectionData: ConnectionData): ComponentController

  /**
   * Null until setUp runs; before that, updateContents does nothing.
   */
  private var toolWindow: ToolWindow? = null

  fun setUp(toolWindow: ToolWindow) {
    this.toolWindow = toolWindow
    // The driver listener below has this controller as its parent, so it goes away with the tool
    // window.
    Disposer.register(toolWindow.disposable, this)
    DriverManager.addDriversChangeListener(project, this) {
      // The update is deferred with invokeLater so that it runs on the UI thread, whichever thread
      // reports the change.
      ApplicationManager.getApplication().invokeLater { updateContents() }
    }
    updateContents()
  }

  private fun connections(): List<ConnectionData> =
    RfsConnectionDataManager.getInstance()?.getConnections(project)?.filter { it.isEnabled && isSupportedData(it) } ?: emptyList()

  /**
   * Adds a tab for each new connection, drops the tabs of removed ones and keeps the names up to date.
   */
  fun updateContents() {
    val contentManager = toolWindow?.contentManager ?: return
    val connections = connections()
    val ids = connections.map { it.innerId }.toSet()
    // The empty placeholder tab has no CONNECTION_ID, and null is not in ids, so it is removed on
    // every update; it is added again below if there are still no connections.
    contentManager.contents.filter { it.getUserData(CONNECTION_ID) !in ids }.forEach { contentManager.removeContent(it, true) }
    for (connection in connections) {
      val existing = contentManager.contents.firstOrNull { it.getUserData(CONNECTION_ID) == connection.innerId }
      if (existing != null) {
        existing.displayName = connection.name
        continue
      }
      var error: Throwable? = null
      // A controller that fails to build is logged and replaced by an ErrorPanel, so one failing
      // connection does not stop the other tabs.
      val controller = try {
        createMainController(connection)
      }
      catch (t: Throwable) {
        LOG.warn(t)
        error = t
        null
      }
      val component = controller?.component ?: ErrorPanel(error) { ConnectionSettings.open(project, connection.innerId) }
      val content = ContentFactory.getInstance().createContent(component, connection.name, false)
      content.putUserData(CONNECTION_ID, connection.innerId)
      controller?.let {
        content.putUserData(PAGE_CONTROLLER_ID, it)
        // The tab disposes the controller when it is removed; an ErrorPanel tab has no controller
        // to dispose.
        content.setDisposer(it)
      }
      contentManager.addContent(content)
    }
    if (connections.isEmpty()) contentManager.addContent(createEmptyContent())
    // A stored selected connection id selects its tab after each update; an id with no matching
    // tab is ignored.
    settings.selectedConnectionId?.let { selected ->
      contentManager.contents.firstOrNull { it.getUserData(CONNECTION_ID) == selected }?.let { contentManager.setSelectedContent(it) }
    }
  }

  private fun createEmptyContent(): Content {
    val panel = JPanel(GridBagLayout())
    panel.add(LinkLabel.create(MessagesBundle.message("monitoring.toolwindow.create.connection")) {
      val factory = createConnectionGroup()
      ConnectionSettings.create(project, factory, factory.createBlankData(project))
    })
    return ContentFactory.getInstance().createContent(panel, "", false)
  }

  override fun dispose() {
  }

  companion object {
    /**
     * Keys of the user data on each tab: the connection id used for matching, and the connection's
     * main controller.
     */
    val CONNECTION_ID: Key<String> = Key.create("bdt.monitoring.connection.id")
    val PAGE_CONTROLLER_ID: Key<ComponentController> = Key.create("bdt.monitoring.page.controller")
    private val LOG = Logger.getInstance(MonitoringToolWindowController::class.java)
  }
}

/*
 * Builds the Kafka tool window: a panel lists the enabled Kafka connections, the topics of the
 * selected one and a partitions view, with buttons to refresh topics and to open producer and
 * consumer tabs through the openTab callback. Selecting a connection clears the topics, swaps in
 * its partitions controller and loads its topics on a pooled thread; selecting a topic loads its
 * partitions. A KafkaDataManager and a TopicPartitionsController are cached per connection by
 * innerId, created on first use and dropped when that connection is removed or modified.
 * Connection events are handled on the UI thread and reload the list.
 */
package com.jetbrains.bigdatatools.kafka.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.content.ContentFactory
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsListener
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.kafka.consumer.editor.KafkaConsumerPanel
import com.jetbrains.bigdatatools.kafka.data.KafkaDataManager
import com.jetbrains.bigdatatools.kafka.producer.editor.KafkaProducerEditor
import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionData
import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionGroup
import com.jetbrains.bigdatatools.kafka.toolwindow.controllers.TopicPartitionsController
import com.jetbrains.bigdatatools.kafka.util.KafkaIcons
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class KafkaToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    toolWindow.setIcon(KafkaIcons.MAIN_ICON)
    // Each tab the panel opens is added and selected, and its disposable is disposed together with
    // the content.
    val panel = KafkaToolWindowPanel(project) { title, component, disposable ->
      val content = ContentFactory.getInstance().createContent(component, title, false)
      toolWindow.contentManager.addContent(content)
      toolWindow.contentManager.setSelectedContent(content)
      Disposer.register(content, disposable)
    }
    // The panel lives as long as the content manager, so its listener is removed when the content
    // manager is disposed.
    Disposer.register(toolWindow.contentManager, panel)
    toolWindow.contentManager.addContent(ContentFactory.getInstance().createContent(panel.component, KafkaMessagesBundle.message("toolwindow.topics"), false))
  }
}

/**
 * The Kafka connections of the project, the topics of the chosen one and the partitions of the chosen topic; the
 * producer and the consumer open as tabs beside it.
 */
class KafkaToolWindowPanel(private val project: Project,
                           private val openTab: (String, JComponent, Disposable) -> Unit) : Disposable, ConnectionSettingsListener {
  /**
   * Keyed by innerId; each manager is a Disposer child of this panel, so disposing the panel
   * disposes all of them.
   */
  private val managers = mutableMapOf<String, KafkaDataManager>()
  val connections = DefaultListModel<KafkaConnectionData>()
  val topics = DefaultListModel<String>()
  /**
   * Keyed by innerId as well; each controller is a Disposer child of its manager.
   */
  private val partitionsControllers = mutableMapOf<String, TopicPartitionsController>()
  private val partitionsPanel = JPanel(BorderLayout())
  private val connectionList = JBList(connections)
  private val topicList = JBList(topics)
  private val status = JLabel()

  val component: JComponent = JPanel(BorderLayout()).apply {
    val buttons = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
      add(JButton(KafkaMessagesBundle.message("toolwindow.refresh")).apply { addActionListener { loadTopics() } })
      add(JButton(KafkaMessagesBundle.message("toolwindow.produce")).apply { addActionListener { openProducer() } })
      add(JButton(KafkaMessagesBundle.message("toolwindow.consume")).apply { addActionListener { openConsumer() } })
      add(status)
    }
    add(buttons, BorderLayout.NORTH)
    add(OnePixelSplitter(false, 0.2f).apply {
      firstComponent = JBScrollPane(connectionList)
      secondComponent = OnePixelSplitter(false, 0.25f).apply { firstComponent = JBScrollPane(topicList); secondComponent = partitionsPanel }
    }, BorderLayout.CENTER)
  }

  init {
    connectionList.addListSelectionListener {
      if (it.valueIsAdjusting) return@addListSelectionListener
      // The topics of the connection chosen before go at once, so a failed load leaves none of them
      topics.clear()
      showPartitionsController()
      loadTopics()
    }
    topicList.addListSelectionListener { if (!it.valueIsAdjusting) loadPartitions() }
    RfsConnectionDataManager.getInstance()?.addListener(this)
    reloadConnections()
  }

  /**
   * Reading this builds and caches a manager for the selected connection on first access; it is
   * null when nothing is selected.
   */
  private val selectedManager: KafkaDataManager?
    get() = connectionList.selectedValue?.let { conn ->
      managers.getOrPut(conn.innerId) { KafkaDataManager(project, conn).also { Disposer.register(this, it) } }
    }

  /** The partitions table of the chosen connection, which follows the chosen topic. */
  val partitionsController: TopicPartitionsController?
    get() = selectedManager?.let { manager ->
      partitionsControllers.getOrPut(manager.connectionData.innerId) { TopicPartitionsController(manager).also { Disposer.register(manager, it) } }
    }

  /**
   * Swaps in the selected connection's controller, or leaves the view empty when nothing is
   * selected; Swing needs revalidate and repaint after the children change.
   */
  private fun showPartitionsController() {
    partitionsPanel.removeAll()
    partitionsController?.let { partitionsPanel.add(it.component, BorderLayout.CENTER) }
    partitionsPanel.revalidate()
    partitionsPanel.repaint()
  }

  fun reloadConnections() {
    // The id is read before clearing, because clearing the model also clears the selection.
    val selectedId = connectionList.selectedValue?.innerId
    connections.clear()
    RfsConnectionDataManager.getInstance()?.getConnectionsByGroupId(KafkaConnectionGroup.ID, project)
      ?.filterIsInstance<KafkaConnectionData>()?.filter { it.isEnabled }?.forEach { connections.addElement(it) }
    // The old selection is restored by id, falling back to the first connection; e.g. if it is now
    // third, index 2 is selected and the selection listener loads its topics.
    val index = (0 until connections.size()).firstOrNull { connections.get(it).innerId == selectedId } ?: 0
    if (connections.size() > 0 && connectionList.selectedIndex < 0) connectionList.selectedIndex = index
  }

  fun selectConnection(index: Int) {
    connectionList.selectedIndex = index
  }

  fun selectTopic(topic: String) {
    topicList.setSelectedValue(topic, true)
  }

  fun loadTopics() {
    val manager = selectedManager ?: return
    load({ manager.getTopics() }) { names ->
      // A load for a connection chosen before is stale; a reload keeps the chosen topic
      if (selectedManager !== manager) return@load
      val selected = topicList.selectedValue
      topics.clear()
      names.forEach { topics.addElement(it) }
      // Clearing dropped the selection, so selecting the old topic again fires the topic listener;
      // loadPartitions then sees the same id and reloads that topic's partitions, which is how
      // Refresh also refreshes partitions.
      selected?.let { topicList.setSelectedValue(it, false) }
    }
  }

  private fun loadPartitions() {
    val manager = selectedManager ?: return
    val controller = partitionsController ?: return
    val topic = topicList.selectedValue ?: return
    // The same topic chosen again (a refresh) reloads its model; another one becomes the controller's id
    if (controller.selectedId == topic) manager.getTopicPartitionsModel(topic) else controller.setDetailsId(topic)
  }

  /**
   * Runs read on a pooled thread and show on the UI thread; on failure the status label gets the
   * message, or the exception text if there is none, and show is skipped; on success the label is
   * cleared.
   */
  private fun <T> load(read: () -> T, show: (T) -> Unit) {
    status.text = KafkaMessagesBundle.message("toolwindow.loading")
    executeOnPooledThread {
      val result = runCatching(read)
      invokeLater {
        status.text = result.exceptionOrNull()?.let { KafkaMessagesBundle.message("toolwindow.error", it.message ?: it.toString()) } ?: ""
        result.onSuccess(show)
      }
    }
  }

  /**
   * Opens a tab for the selected connection with the selected topic preselected; returns null and
   * opens nothing when no connection is selected.
   */
  fun openProducer(): KafkaProducerEditor? {
    val manager = selectedManager ?: return null
    val editor = KafkaProducerEditor(project, manager)
    topicList.selectedValue?.let { editor.topicComboBox.selectedItem = it }
    openTab(KafkaMessagesBundle.message("toolwindow.producer.tab", manager.connectionData.name), editor.component, editor)
    return editor
  }

  /**
   * Works like openProducer, for the consumer.
   */
  fun openConsumer(): KafkaConsumerPanel? {
    val manager = selectedManager ?: return null
    val consumer = KafkaConsumerPanel(project, manager)
    topicList.selectedValue?.let { consumer.topicComboBox.selectedItem = it }
    openTab(KafkaMessagesBundle.message("toolwindow.consumer.tab", manager.connectionData.name), consumer.component, consumer)
    return consumer
  }

  /**
   * Each event is handled through invokeLater so the Swing models change on the UI thread.
   */
  override fun onConnectionAdded(project: Project?, newConnectionData: ConnectionData) = invokeLater { reloadConnections() }

  override fun onConnectionRemoved(project: Project?, removedConnectionData: ConnectionData) = invokeLater {
    forget(removedConnectionData)
    reloadConnections()
  }

  override fun onConnectionModified(project: Project?, connectionData: ConnectionData, modified: MutableCollection<ModificationKey>) =
    invokeLater {
      // Dropping the cached objects makes the next read rebuild them from the modified data, which
      // the partitions view then shows.
      forget(connectionData)
      reloadConnections()
      showPartitionsController()
    }

  private fun forget(connectionData: ConnectionData) {
    // The controller is not disposed here; it is a child of the manager disposed on the next line.
    partitionsControllers.remove(connectionData.innerId)
    managers.remove(connectionData.innerId)?.let { Disposer.dispose(it) }
  }

  override fun dispose() {
    // Only the listener is removed here; the managers go with the panel through the Disposer tree.
    RfsConnectionDataManager.getInstance()?.removeListener(this)
  }
}

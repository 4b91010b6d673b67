/*
 * Provides the settings page that lists connections in a tree, grouped by ConnectionGroup, and
 * edits the selected one in its own ConnectionConfigurable on the right. The page works on copies
 * of the manager's connections. Nothing reaches RfsConnectionDataManager until apply, which
 * removes deleted connections, adds new ones and reports changed ones, then reloads. reset drops
 * all edits. A per-connection configurable is created only when its connection is first selected,
 * and it is disposed on reset or removal.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel

class ConnectionsConfigurable(private val project: Project) : SearchableConfigurable {
  /**
   * The UI is built on first access, and its init loads the connections at that time.
   */
  val myUi: ConnectionsUi by lazy { ConnectionsUi() }

  override fun getId(): String = ID

  override fun getDisplayName(): String = MessagesBundle.message("connections.settings.display.name")

  override fun createComponent(): JComponent = myUi.component

  override fun isModified(): Boolean = myUi.isModified()

  override fun apply() = myUi.apply()

  override fun reset() = myUi.reset()

  override fun disposeUIResources() = myUi.dispose()

  /**
   * isNew marks a connection not yet known to the manager; apply adds such a connection instead of
   * modifying it.
   */
  private class Item(val group: ConnectionGroup, val data: ConnectionData, val isNew: Boolean) {
    // Null until the item is first shown; isModified and apply then treat the item as unchanged.
    var configurable: ConnectionConfigurable<out ConnectionData>? = null

    override fun toString(): String = data.name
  }

  inner class ConnectionsUi {
    /**
     * Groups come from every provider extension, with invisible ones dropped. A connection whose
     * groupId matches none of them is not listed.
     */
    private val groups: List<ConnectionGroup> = ConnectionSettingProviderEP.all.flatMap { it.createConnectionGroups() }.filter { it.isVisible }
    private val items = mutableListOf<Item>()
    /**
     * Holds connections that existed in the manager and were removed on this page; apply removes
     * them from the manager.
     */
    private val removed = mutableListOf<ConnectionData>()
    private val root = DefaultMutableTreeNode()
    private val treeModel = DefaultTreeModel(root)
    private val tree = JTree(treeModel).apply {
      isRootVisible = false
      showsRootHandles = true
      selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION
    }
    private val details = JPanel(BorderLayout())

    val component: JComponent = JPanel(BorderLayout()).apply {
      val addButton = JButton(MessagesBundle.message("connections.settings.add"))
      addButton.addActionListener {
        val menu = JPopupMenu()
        // Only groups that are also factories appear in the Add menu.
        groups.filterIsInstance<ConnectionFactory<*>>().forEach { factory ->
          menu.add(JMenuItem(factory.name, factory.icon).apply { addActionListener { createNewConnectionFor(factory) } })
        }
        menu.show(addButton, 0, addButton.height)
      }
      val removeButton = JButton(MessagesBundle.message("connections.settings.remove"))
      removeButton.addActionListener { removeSelected() }
      add(JPanel(FlowLayout(FlowLayout.LEFT)).apply {
        add(addButton)
        add(removeButton)
      }, BorderLayout.NORTH)
      add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(tree), details).apply { dividerLocation = 220 }, BorderLayout.CENTER)
    }

    /**
     * The selection listener is added before reset, so the selection made while building the tree
     * fills the details panel.
     */
    init {
      tree.addTreeSelectionListener { showSelected() }
      reset()
    }

    fun createNewConnectionFor(group: ConnectionGroup) {
      val factory = group as? ConnectionFactory<*> ?: return
      addNewConnection(factory, factory.createBlankData())
    }

    fun addNewConnection(factory: ConnectionFactory<*>, data: ConnectionData) {
      // A blank name defaults to the factory's name. groupId is set to the factory's id so that
      // the item sits under the factory's node and reset can find its group later.
      if (data.name.isEmpty()) data.name = factory.name
      data.groupId = factory.id
      val item = Item(factory, data, true)
      items.add(item)
      // Selecting the new item opens its editor at once.
      rebuildTree(item)
    }

    fun select(connectionId: String) {
      // An unknown id yields null, so the tree is rebuilt with nothing selected.
      rebuildTree(items.firstOrNull { it.data.innerId == connectionId })
    }

    /**
     * New items count as modified even when untouched; items never opened count as unchanged.
     */
    fun isModified(): Boolean = removed.isNotEmpty() || items.any { it.isNew || it.configurable?.isModified() == true }

    fun apply() {
      // Without a manager, apply does nothing and the edits stay on the page.
      val manager = RfsConnectionDataManager.getInstance() ?: return
      // All pages are validated before anything else, so a ConfigurationException from any page
      // stops apply before the manager is changed.
      items.forEach { it.configurable?.validate() }
      removed.forEach { manager.removeConnection(project, it) }
      items.forEach { item ->
        val configurable = item.configurable
        // Keys are read before apply, because afterwards the fields match the data and no key
        // would count as modified.
        val keys = configurable?.getModifiedKeys() ?: emptyList()
        configurable?.apply()
        // New items are added whole; an existing item is reported only when at least one of its
        // keys changed.
        when {
          item.isNew -> manager.addConnection(project, item.data)
          keys.isNotEmpty() -> manager.modifyConnection(project, item.data, keys)
        }
      }
      // Reloads from the manager, which drops the configurables and the isNew flags.
      reset()
    }

    fun reset() {
      // Old configurables release their UI before the items are cleared.
      dispose()
      removed.clear()
      items.clear()
      val manager = RfsConnectionDataManager.getInstance()
      manager?.getConnections(project)?.forEach { conn ->
        val group = groups.firstOrNull { it.id == conn.groupId } ?: return@forEach
        // Works on a copy, so edits do not touch the manager's object until apply.
        items.add(Item(group, ConnectionSettingsBase.copyOf(conn), false))
      }
      rebuildTree(null)
    }

    fun dispose() {
      items.forEach { it.configurable?.disposeUIResources() }
      // Clearing the references makes showSelected build new configurables.
      items.forEach { it.configurable = null }
    }

    private fun removeSelected() {
      val item = (tree.lastSelectedPathComponent as? DefaultMutableTreeNode)?.userObject as? Item ?: return
      items.remove(item)
      item.configurable?.disposeUIResources()
      // A new item never reached the manager, so it is only dropped.
      if (!item.isNew) removed.add(item.data)
      rebuildTree(null)
    }

    /**
     * Rebuilds all nodes from groups and items, then selects the given item or clears the details
     * panel.
     */
    private fun rebuildTree(selected: Item?) {
      root.removeAllChildren()
      val groupNodes = LinkedHashMap<String, DefaultMutableTreeNode>()
      groups.forEach { groupNodes[it.id] = DefaultMutableTreeNode(it) }
      groups.forEach { group ->
        val parent = group.parentGroupId?.let { groupNodes[it] } ?: root
        parent.add(groupNodes[group.id])
      }
      var selectedPath: TreePath? = null
      items.forEach { item ->
        val node = DefaultMutableTreeNode(item)
        // An item whose group has no node is left out of the tree.
        groupNodes[item.group.id]?.add(node)
        // Matches by identity, so only the exact item passed in is selected.
        if (item === selected) selectedPath = TreePath(node.path)
      }
      treeModel.reload()
      for (i in 0 until tree.rowCount) tree.expandRow(i)
      // Setting the selection fires the listener, which calls showSelected; otherwise showSelected
      // is called directly so the details panel is cleared.
      if (selectedPath != null) tree.selectionPath = selectedPath else showSelected()
    }

    private fun showSelected() {
      details.removeAll()
      when (val value = (tree.lastSelectedPathComponent as? DefaultMutableTreeNode)?.userObject) {
        is Item -> {
          // The configurable is created once per item and reused, so unsaved edits survive
          // switching between items.
          val configurable = value.configurable ?: value.data.createConfigurable(project, value.group).also { value.configurable = it }
          details.add(configurable.createComponent(), BorderLayout.NORTH)
        }
        is ConnectionGroup -> details.add(JLabel(value.name, value.icon, JLabel.LEFT), BorderLayout.NORTH)
      }
      // The panel's children changed, so it is laid out and painted again.
      details.revalidate()
      details.repaint()
    }
  }

  companion object {
    const val ID: String = "bigdataide_conn_settings"
  }
}

/*
 * Joins one SmartDriverRfsTreeModel per enabled connection that has a driver under a shared
 * placeholder root. Calls on the root are answered from topNodes. Calls on other nodes go to the
 * driver model found by the node's driver externalId. rebuild recomputes both from the connection
 * list and the driver manager, reusing models whose driver instance is unchanged. Driver-model
 * events are forwarded to this model's listeners, and any driver change causes a rebuild plus a
 * structure-changed event on the Swing thread.
 */
package com.jetbrains.bigdatatools.rfs.tree

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.tree.SmartDriverRfsTreeModel
import com.jetbrains.bigdatatools.common.rfs.tree.node.DisabledRfsTreeNode
import com.jetbrains.bigdatatools.rfs.tree.node.DriverRfsTreeNode
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.SwingUtilities
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

/**
 * Model of the main tool window tree: one subtree per file-system connection of the project, under an
 * invisible root. Disabled connections are leaves.
 */
class CompoundRfsTreeModel(val project: Project) : TreeModel, Disposable {
  /**
   * Compared only by identity (===), so no node can be mistaken for the root.
   */
  private val rootObject = Any()
  /**
   * Copy-on-write so listeners can be added or removed while events are being delivered.
   */
  private val treeListeners = CopyOnWriteArrayList<TreeModelListener>()
  /**
   * Keyed by connection innerId, which rebuild matches against the driver's externalId, the key
   * modelOf and getTreePath look up.
   */
  private var driverModels: Map<String, SmartDriverRfsTreeModel> = emptyMap()
  private var topNodes: List<Any> = emptyList()

  /**
   * One forwarder is shared by every driver model and passes events on unchanged; their paths
   * already start at rootObject through pathPrefix.
   */
  private val forwarder = object : TreeModelListener {
    override fun treeNodesChanged(e: TreeModelEvent) = treeListeners.forEach { it.treeNodesChanged(e) }
    override fun treeNodesInserted(e: TreeModelEvent) = treeListeners.forEach { it.treeNodesInserted(e) }
    override fun treeNodesRemoved(e: TreeModelEvent) = treeListeners.forEach { it.treeNodesRemoved(e) }
    override fun treeStructureChanged(e: TreeModelEvent) = treeListeners.forEach { it.treeStructureChanged(e) }
  }

  init {
    rebuild()
    // The listener is tied to this model's lifetime. The rebuild runs later on the Swing thread,
    // then a structure change at the root makes the tree reload everything.
    DriverManager.addDriversChangeListener(project, this) {
      SwingUtilities.invokeLater {
        rebuild()
        val event = TreeModelEvent(this, TreePath(rootObject))
        treeListeners.forEach { it.treeStructureChanged(event) }
      }
    }
  }

  /**
   * Synchronized so two rebuilds cannot interleave while replacing driverModels and topNodes.
   */
  @Synchronized
  fun rebuild() {
    val drivers = DriverManager.getDrivers(project).associateBy { it.externalId }
    val old = driverModels
    val models = LinkedHashMap<String, SmartDriverRfsTreeModel>()
    val top = ArrayList<Any>()
    // Without a connection manager the list is empty, and the tree shows its empty text.
    val connections = RfsConnectionDataManager.getInstance()?.getConnections(project)?.filterIsInstance<RemoteFsDriverProvider>() ?: emptyList()
    for (conn in connections) {
      val driver = drivers[conn.innerId]
      // A disabled connection, or one without a driver, becomes a DisabledRfsTreeNode; modelOf
      // gives it no model, so it is a leaf.
      if (!conn.isEnabled || driver == null) {
        top += DisabledRfsTreeNode(project, conn).also { it.update() }
        continue
      }
      // An old model is reused only for the same driver instance. A new model gets the root prefix
      // so its tree paths begin at rootObject, forwards its events, and is disposed with this
      // model.
      val model = old[conn.innerId]?.takeIf { it.driver === driver } ?: SmartDriverRfsTreeModel(project, driver.root, driver, true).also {
        it.pathPrefix = listOf(rootObject)
        it.addTreeModelListener(forwarder)
        Disposer.register(this, it)
      }
      models[conn.innerId] = model
      top += model.root
    }
    // Disposes only the old models that are not reused, for example those of a removed connection
    // or a replaced driver. The new map is complete before this runs.
    old.filter { (id, model) -> models[id] !== model }.values.forEach { Disposer.dispose(it) }
    driverModels = models
    topNodes = top
  }

  val drivers: List<Driver>
    get() = driverModels.values.map { it.driver }

  /**
   * Only DriverRfsTreeNode nodes are routed. Any other node gets null, which the callers below
   * turn into 0 children, leaf true and index -1.
   */
  private fun modelOf(node: Any?): SmartDriverRfsTreeModel? = (node as? DriverRfsTreeNode)?.let { driverModels[it.driver.externalId] }

  override fun getRoot(): Any = rootObject

  override fun getChild(parent: Any, index: Int): Any? =
    if (parent === rootObject) topNodes.getOrNull(index) else modelOf(parent)?.getChild(parent, index)

  override fun getChildCount(parent: Any): Int =
    if (parent === rootObject) topNodes.size else modelOf(parent)?.getChildCount(parent) ?: 0

  override fun isLeaf(node: Any): Boolean = when {
    node === rootObject -> false
    else -> modelOf(node)?.isLeaf(node) ?: true
  }

  /**
   * Tree nodes are not editable here, so edits are ignored.
   */
  override fun valueForPathChanged(path: TreePath, newValue: Any?) {}

  override fun getIndexOfChild(parent: Any?, child: Any?): Int =
    if (parent === rootObject) topNodes.indexOf(child) else modelOf(parent)?.getIndexOfChild(parent, child) ?: -1

  override fun addTreeModelListener(l: TreeModelListener) {
    treeListeners += l
  }

  override fun removeTreeModelListener(l: TreeModelListener) {
    treeListeners -= l
  }

  /**
   * Null when the driver has no model, for example because its connection is disabled.
   */
  fun getTreePath(driver: Driver, rfsPath: RfsPath): TreePath? = driverModels[driver.externalId]?.getTreePath(rfsPath)

  fun getTreePath(driverId: String, rfsPath: RfsPath): TreePath? = driverModels[driverId]?.getTreePath(rfsPath)

  /**
   * Driver models registered under this one are disposed by Disposer; here only the outgoing
   * listeners are dropped.
   */
  override fun dispose() {
    treeListeners.clear()
  }
}

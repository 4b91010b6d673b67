/*
 * Swing TreeModel over one driver's cached file infos below rootPath. getChildren reads the driver
 * cache and starts a background listing for folders that are missing or stale. It returns nodes
 * built once per path by the driver's node builder, and on the event thread keeps the list in
 * shownChildren until the next structure event. The driver listener turns loads and updates into
 * TreeModelEvents fired on the event thread, and clearing the kept lists comes first. Partly
 * listed folders end with a load-more node, whose fetched page is kept in extraPages.
 */
package com.jetbrains.bigdatatools.common.rfs.tree

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.Invoker
import com.intellij.util.concurrency.InvokerSupplier
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoChildren
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverRfsLoadMoreNode
import com.jetbrains.bigdatatools.rfs.tree.node.DriverRfsTreeNode
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.SwingUtilities
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

/**
 * Tree model of one driver below [rootPath]. Children come from the driver cache; a folder that is not
 * loaded yet shows no children and is loaded in the background, then the tree is told to refresh it.
 * [showLoadMore] adds a "load more" node to folders listed in part.
 */
class SmartDriverRfsTreeModel(val project: Project,
                              val rootPath: RfsPath,
                              val driver: Driver,
                              private val showLoadMore: Boolean) : TreeModel, InvokerSupplier, Disposable {
  /**
   * Copy-on-write, so listeners can be added or removed while an event is being delivered.
   */
  private val treeListeners = CopyOnWriteArrayList<TreeModelListener>()
  /**
   * One node per path for the model's lifetime, so repeated getChild calls return the same
   * instance that indexOf and selection compare against.
   */
  private val nodes = ConcurrentHashMap<RfsPath, DriverFileRfsTreeNode>()
  /**
   * Paths with a background listing in flight; add returning false blocks a second load of the
   * same path.
   */
  private val loading = ConcurrentHashMap.newKeySet<RfsPath>()
  /**
   * One extra page per folder, appended after the cached page; a new page replaces the old one.
   */
  private val extraPages = ConcurrentHashMap<RfsPath, List<FileInfo>>()

  /**
   * The children the tree was last given, per folder. The driver cache changes on other threads; the tree sees the change
   * only with the structure event that drops these on the event thread.
   */
  private val shownChildren = ConcurrentHashMap<RfsPath, List<DriverRfsTreeNode>>()
  /**
   * Null keeps the driver's order.
   */
  private var sorting: Comparator<DriverFileRfsTreeNode>? = null
  private val invoker = Invoker.forBackgroundThreadWithoutReadAction(this)

  /**
   * Tree paths are prefixed with these nodes, for a model shown below another root.
   */
  var pathPrefix: List<Any> = emptyList()

  /**
   * Built during construction, so nodes and driver must be declared above it; nodeFor reads both.
   */
  private val root: DriverFileRfsTreeNode = nodeFor(rootPath)

  /**
   * Every driver event becomes a tree event; only loaded children and tree updates change
   * structure.
   */
  private val listener = object : DriverRfsListener {
    override fun nodeUpdated(path: RfsPath) = fireChanged(path)

    override fun fileInfoLoaded(path: RfsPath, fileInfo: SafeResult<FileInfo>) = fireChanged(path)

    override fun childrenLoaded(path: RfsPath, children: SafeResult<RfsFileInfoChildren>) {
      // Clears the in-flight mark so a later stale check can start a new load.
      loading.remove(path)
      fireStructureChanged(path)
    }

    override fun treeUpdated(path: RfsPath, propagate: Boolean) {
      // Drops extra pages of the path and of every path below it, so those folders show only their
      // refreshed cached page.
      extraPages.keys.filter { it.startsWith(path) }.forEach { extraPages.remove(it) }
      fireStructureChanged(path)
    }
  }

  init {
    // Removed again in dispose.
    driver.addListener(listener)
  }

  /**
   * computeIfAbsent builds a node and fills its presentation once; later calls return the stored
   * node.
   */
  fun nodeFor(path: RfsPath): DriverFileRfsTreeNode = nodes.computeIfAbsent(path) {
    driver.treeNodeBuilder.createNode(project, path, driver).also { it.update() }
  }

  override fun getRoot(): DriverFileRfsTreeNode = root

  /**
   * Non-file nodes give null, which getChildCount turns into 0 and getIndexOfChild into -1; leaf
   * files give an empty list.
   */
  fun getChildren(parent: Any?): List<DriverRfsTreeNode>? {
    val node = parent as? DriverFileRfsTreeNode ?: return null
    if (node.isAlwaysLeaf()) return emptyList()
    // Children are cached and looked up under the directory form of the path.
    val path = node.rfsPath.asDirectoryPath()
    // Off the event thread the list is built fresh each call and not kept, so only the event
    // thread sees the kept snapshot that matches the events it receives.
    if (!SwingUtilities.isEventDispatchThread()) return loadChildren(path)
    // Kept until fireStructureChanged drops it, so counts and indices stay the same between two
    // structure events.
    return shownChildren.getOrPut(path) { loadChildren(path) }
  }

  private fun loadChildren(path: RfsPath): List<DriverRfsTreeNode> {
    val cached = driver.fileInfoManager.getCachedChildren(path)
    // A missing or stale cache starts a background load, but stale cached children are still
    // returned meanwhile.
    if (cached == null || driver.fileInfoManager.isStale(path)) load(path)
    if (cached == null) return emptyList()
    // A cached error result shows as no children.
    val page = cached.result ?: return emptyList()
    // Example: a cached page of 100 infos plus an extra page of 100 gives 200 nodes.
    val infos = (page.fileInfos ?: emptyList()) + (extraPages[path] ?: emptyList())
    var children = infos.map { nodeFor(it.path) }
    // Only file nodes are sorted; the load-more node is appended afterwards, so it stays last.
    sorting?.let { comparator -> children = children.sortedWith(comparator) }
    val nextMarker = page.nextMarker
    // The load-more node appears only when the listing has a next marker and no extra page was
    // fetched yet for this folder.
    if (showLoadMore && nextMarker != null && nextMarker.marker != null && extraPages[path] == null) {
      return children + DriverRfsLoadMoreNode(project, driver, path, nextMarker) { loadMore(it) }
    }
    return children
  }

  private fun load(path: RfsPath) {
    // Repeated getChildren calls while a load is in flight start just one listing.
    if (!loading.add(path)) return
    executeOnPooledThread {
      // Fills the cache with the folder's own info and then its listing; this method fires no tree
      // event itself.
      driver.fileInfoManager.getFileInfo(path, false)
      driver.listStatus(path)
      // Also cleared here, so a listing that fires no childrenLoaded still allows a later load.
      loading.remove(path)
    }
  }

  /**
   * Fetches the page after node.nextMarker asynchronously. A failed or empty result stores
   * nothing, and the structure event that always follows rebuilds the children with a fresh
   * load-more node whose loading flag is off.
   */
  private fun loadMore(node: DriverRfsLoadMoreNode) {
    driver.listStatusAsync(node.parentPath, false, node.nextMarker) { result ->
      result.result?.fileInfos?.let { extraPages[node.parentPath] = it }
      fireStructureChanged(node.parentPath)
      true
    }
  }

  fun setSorting(comparator: Comparator<DriverFileRfsTreeNode>?) {
    sorting = comparator
    // Refreshes from the root, so every kept list is rebuilt in the new order.
    fireStructureChanged(rootPath)
  }

  /**
   * An index out of range gives null instead of throwing.
   */
  override fun getChild(parent: Any, index: Int): Any? = getChildren(parent)?.getOrNull(index)

  override fun getChildCount(parent: Any): Int = getChildren(parent)?.size ?: 0

  /**
   * Load-more and other non-file nodes are leaves; folder nodes are not, even when empty, so they
   * keep an expand handle.
   */
  override fun isLeaf(node: Any): Boolean = when (node) {
    is DriverFileRfsTreeNode -> node.isAlwaysLeaf()
    else -> true
  }

  /**
   * Editing is not supported; new values are ignored.
   */
  override fun valueForPathChanged(path: TreePath, newValue: Any?) {}

  override fun getIndexOfChild(parent: Any?, child: Any?): Int = getChildren(parent)?.indexOf(child) ?: -1

  override fun addTreeModelListener(l: TreeModelListener) {
    treeListeners += l
  }

  override fun removeTreeModelListener(l: TreeModelListener) {
    treeListeners -= l
  }

  override fun getInvoker(): Invoker = invoker

  /**
   * The tree path of [rfsPath], or null when it is not below this model's root.
   */
  fun getTreePath(rfsPath: RfsPath): TreePath? {
    // Example: root a/ and path a/b/c.txt give [prefix..., root, node a/b/, node a/b/c.txt].
    if (!rfsPath.startsWith(rootPath)) return null
    val components = ArrayList<Any>(pathPrefix)
    components += root
    var current = rootPath
    for (element in rfsPath.elements.drop(rootPath.size)) {
      val isLast = current.size + 1 == rfsPath.size
      // Intermediate elements are always folders; only the last keeps the file or folder kind of
      // rfsPath.
      current = current.child(element, if (isLast) rfsPath.isDirectory else true)
      // Creates missing nodes along the way, so a path can be built for folders not yet listed.
      components += nodeFor(current)
    }
    return TreePath(components.toTypedArray())
  }

  private fun fireChanged(path: RfsPath) {
    // Only nodes already built get events; the directory form of the path is tried when the plain
    // form has no node.
    val node = nodes[path] ?: nodes[path.asDirectoryPath()] ?: return
    onEdt {
      node.update()
      val treePath = getTreePath(node.rfsPath) ?: return@onEdt
      val parentPath = treePath.parentPath
      // The root has no parent, so its event names it alone; other nodes are reported by index in
      // their parent's current children.
      val event = if (parentPath == null) TreeModelEvent(this, treePath)
      else TreeModelEvent(this, parentPath, intArrayOf(getIndexOfChild(parentPath.lastPathComponent, node)), arrayOf(node))
      // A node missing from its parent's current children is not reported, since an index of -1
      // would be invalid for listeners.
      if (parentPath != null && event.childIndices.firstOrNull() == -1) return@onEdt
      treeListeners.forEach { it.treeNodesChanged(event) }
    }
  }

  fun fireStructureChanged(path: RfsPath) {
    onEdt {
      // Paths outside this model refresh the whole tree from the root.
      val target = if (path.startsWith(rootPath)) path.asDirectoryPath() else rootPath
      // Drops the kept lists of the target and every folder below it before the event, so
      // listeners that query the model read the cache again.
      shownChildren.keys.filter { it.startsWith(target) }.forEach { shownChildren.remove(it) }
      nodes[target]?.update()
      val treePath = getTreePath(target) ?: return@onEdt
      val event = TreeModelEvent(this, treePath)
      treeListeners.forEach { it.treeStructureChanged(event) }
    }
  }

  private fun onEdt(body: () -> Unit) {
    // Runs at once on the event thread, otherwise queued; kept lists and listeners are touched
    // only there.
    if (SwingUtilities.isEventDispatchThread()) body() else SwingUtilities.invokeLater(body)
  }

  override fun dispose() {
    // Stops driver events; clearing the listeners means events still queued reach no one.
    driver.removeListener(listener)
    treeListeners.clear()
  }
}

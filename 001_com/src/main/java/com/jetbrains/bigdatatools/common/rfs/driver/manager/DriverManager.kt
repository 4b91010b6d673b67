/*
 * Keeps, for each project, a ProjectDrivers entry that maps a connection's innerId to a Driver
 * built for each enabled RemoteFsDriverProvider connection. forProject creates the entry lazily,
 * and the entry registers itself as a connection-settings listener. Add, remove and modify events
 * reload its map and then call the change listeners. Drivers are Disposer children of the entry,
 * which is itself a child of the project, so closing the project disposes the drivers and removes
 * the entry.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.manager

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.settings.ConnectionSettingsListener
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps one driver per enabled file-system connection of a project, created on first use and replaced
 * when the connection changes.
 */
object DriverManager {
  private val projectDrivers = ConcurrentHashMap<Project, ProjectDrivers>()

  private class ProjectDrivers(val project: Project) : Disposable, ConnectionSettingsListener {
    // Keeps drivers in connection order. Access is guarded by the entry's own monitor, through the
    // @Synchronized methods and the synchronized blocks in the getters.
    val drivers = LinkedHashMap<String, Driver>()
    // Copy-on-write, so listeners can be added or removed while fireChanged is iterating.
    val changeListeners = CopyOnWriteArrayList<() -> Unit>()

    init {
      RfsConnectionDataManager.getInstance()?.addListener(this)
      reload()
    }

    override val id: String
      get() = "DriverManager:" + project.name

    // First disposes and drops drivers whose id is no longer among the enabled connections, then
    // creates drivers for new ids; drivers that already exist are kept. For example, with drivers
    // {a, b} and enabled connections {b, c}, a is disposed, b is kept and c is created. With no
    // connection manager the list is empty, so every driver is disposed.
    @Synchronized
    fun reload() {
      val connections = RfsConnectionDataManager.getInstance()?.getConnections(project)
                          ?.filterIsInstance<RemoteFsDriverProvider>()
                          ?.filter { it.isEnabled } ?: emptyList()
      val ids = connections.map { it.innerId }.toSet()
      drivers.keys.filter { it !in ids }.forEach { id -> drivers.remove(id)?.let { Disposer.dispose(it) } }
      connections.forEach { conn ->
        if (!drivers.containsKey(conn.innerId)) {
          val driver = conn.createDriver(project)
          Disposer.register(this, driver)
          drivers[conn.innerId] = driver
        }
      }
    }

    // Disposes the current driver first, so that reload builds a fresh one from the changed
    // settings if the connection is still enabled.
    @Synchronized
    fun recreate(id: String) {
      drivers.remove(id)?.let { Disposer.dispose(it) }
      reload()
    }

    // A null project stands for a connection that belongs to no single project.
    private fun isOurs(project: Project?) = project == null || project == this.project

    private fun fireChanged() = changeListeners.forEach { it() }

    override fun onConnectionAdded(project: Project?, newConnectionData: ConnectionData) {
      // The event is ignored only when it belongs to another project and the connection is not
      // per-project.
      if (!isOurs(project) && !newConnectionData.isPerProject) return
      reload()
      fireChanged()
    }

    override fun onConnectionRemoved(project: Project?, removedConnectionData: ConnectionData) {
      reload()
      fireChanged()
    }

    override fun onConnectionModified(project: Project?, connectionData: ConnectionData, modified: MutableCollection<ModificationKey>) {
      recreate(connectionData.innerId)
      fireChanged()
    }

    // The drivers themselves are disposed by Disposer as children of this entry. The entry is also
    // removed, so a later forProject call builds a new one.
    override fun dispose() {
      RfsConnectionDataManager.getInstance()?.removeListener(this)
      drivers.clear()
      projectDrivers.remove(project)
    }
  }

  private fun forProject(project: Project): ProjectDrivers = projectDrivers.computeIfAbsent(project) {
    ProjectDrivers(project).also { Disposer.register(project, it) }
  }

  /**
   * The list is copied under the entry's lock, so callers can iterate it while a reload runs.
   */
  fun getDrivers(project: Project): List<Driver> = forProject(project).let { synchronized(it) { it.drivers.values.toList() } }

  fun getDriverById(project: Project, id: String): Driver? = forProject(project).let { synchronized(it) { it.drivers[id] } }

  fun getDriver(project: Project, configId: String): Driver? = getDriverById(project, configId)

  /**
   * Lives as long as the drivers of [project].
   */
  fun getDisposable(project: Project): Disposable = forProject(project)

  /**
   * [listener] runs after the set of drivers of [project] changed, until [parentDisposable] is disposed.
   */
  fun addDriversChangeListener(project: Project, parentDisposable: Disposable, listener: () -> Unit) {
    val drivers = forProject(project)
    drivers.changeListeners += listener
    // The listener is removed again when parentDisposable is disposed.
    Disposer.register(parentDisposable) { drivers.changeListeners -= listener }
  }
}

/*
 * Keeps one manager per plugin id, each holding per-key updaters that run reload callbacks on a
 * timer and on demand. A caller attaches a key with a parent disposable and a callback: the
 * updater is registered under that disposable, its timer is started, and an immediate unforced
 * reload runs on a pooled thread. Bulk calls copy the current updaters under the manager lock and
 * then act on the copy outside it, so callbacks never run while the lock is held.
 */
package com.jetbrains.bigdatatools.connection.updater

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.util.executeOnPooledThread

class AutoupdaterManager(val settings: IntervalUpdateSettings) : Disposable {
  companion object {
    private val logger: Logger = Logger.getInstance(this::class.java)
    private val managers = mutableMapOf<String, AutoupdaterManager>()
    /**
     * Settings only take effect when an id is first seen; later calls return the existing manager
     * with its original settings.
     */
    fun getInstance(pluginId: String, settings: IntervalUpdateSettings): AutoupdaterManager {
      return managers.getOrPut(pluginId) { AutoupdaterManager(settings) }
    }
  }

  override fun dispose() {
    stopAll()
    // Replacing the map forgets every key, so later lookups and bulk calls find no updaters.
    providers = LinkedHashMap<Any, Autoupdater>()
  }

  private var providers = LinkedHashMap<Any, Autoupdater>()


  fun disableUpdater(key: Any) {
    val provider = getProvider(key)
    provider?.disableAutoReload()
  }

  /**
   * If the key is already attached, the old updater and callback stay in place, but that updater's
   * schedule is still restarted and the new callback still runs once.
   */
  fun attachAndEnable(disposable: Disposable, key: Any, reloadAction: (Boolean) -> Unit) {
    val reloadActionWithLogging: (Boolean) -> Unit = { reloadAction(it) }
    attachUpdater(disposable, key, reloadActionWithLogging)
    getProvider(key)?.scheduleAutoReload()
    executeOnPooledThread {
      reloadActionWithLogging(false)
    }
  }

  fun removeAndDispose(key: Disposable) {
    synchronized(this) {
      providers.remove(key)
    }
    Disposer.dispose(key)
  }

  fun reloadAsync(key: Any) {
    executeOnPooledThread {
      val autoupdater = getProvider(key)
      autoupdater?.reload(true)
    }
  }

  fun reloadAll(force: Boolean) {
    val startTime = System.currentTimeMillis()
    val curProviders = getCurProviders()
    curProviders.forEach { m -> m.reload(force) }
    logger.info("Reload all for ${curProviders.size} providers completed in ${System.currentTimeMillis() - startTime}")
  }

  fun rescheduleAll() {
    val curProviders = getCurProviders()
    curProviders.forEach { m -> m.scheduleAutoReload() }
  }

  fun stopAll() {
    getCurProviders().forEach { m -> m.disableAutoReload() }
  }

  private fun attachUpdater(disposable: Disposable, key: Any, reloadAction: (Boolean) -> Unit) {
    if (synchronized(this) { providers.containsKey(key) }) {
      logger.warn("Attaching provider to model that already has provider.")
      return
    }

    val elementsProvider = Autoupdater(reloadAction, settings)
    Disposer.register(disposable, elementsProvider)
    synchronized(this) {
      providers[key] = elementsProvider
    }
  }

  private fun getProvider(key: Any): Autoupdater? = synchronized(this) { providers[key] }
  private fun getCurProviders() = synchronized(this) { providers.values.toList() }
}

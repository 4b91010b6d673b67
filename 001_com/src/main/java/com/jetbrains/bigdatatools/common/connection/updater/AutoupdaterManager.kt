/*
 * Keeps one Autoupdater per caller-supplied key, each tied to a parent Disposable, and offers bulk
 * reload, reschedule and stop across them. The key map is touched only inside synchronized(this).
 * Bulk operations work on a copied list, so the callbacks run outside the lock. Managers are
 * shared per plugin id through the companion's getInstance.
 */
package com.jetbrains.bigdatatools.common.connection.updater

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.util.executeOnPooledThread

class AutoupdaterManager(val settings: IntervalUpdateSettings) : Disposable {

  private var providers = mutableMapOf<Any, Autoupdater>()

  override fun dispose() {
    stopAll()
    providers = mutableMapOf()
  }

  fun disableUpdater(key: Any) {
    val provider = getProvider(key) ?: return
    provider.disableAutoReload()
  }

  /**
   * When attachToUpdater is false no updater is registered, but the action still runs once,
   * unforced, on a pooled thread. When it is true, the first timed reload comes one interval after
   * that.
   */
  fun attachAndEnable(disposable: Disposable, key: Any, attachToUpdater: Boolean, reloadAction: (Boolean) -> Unit) {
    val reloeadActionWithLogging: (Boolean) -> Unit = {
      reloadAction(it)
    }

    if (attachToUpdater) {
      attachUpdater(disposable, key, reloeadActionWithLogging)
      getProvider(key)?.scheduleAutoReload()
    }


    // after attach
    executeOnPooledThread {
      reloeadActionWithLogging(false)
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
      getProvider(key)?.reload(true)
    }
  }

  fun reloadAll(force: Boolean) {
    val startTime = System.currentTimeMillis()
    val curProviders = getCurProviders()
    curProviders.forEach {
      it.reload(force)
    }
    val endTime = System.currentTimeMillis()
    logger.info("Reload all for ${curProviders.size} providers completed in ${endTime - startTime}")
  }

  fun rescheduleAll() {
    getCurProviders().forEach {
      it.scheduleAutoReload()
    }
  }

  fun stopAll() {
    getCurProviders().forEach {
      it.disableAutoReload()
    }
  }

  private fun attachUpdater(disposable: Disposable, key: Any, reloadAction: (Boolean) -> Unit) {

    // A key is registered only once; a second attach keeps the first updater and its action.
    if (synchronized(this) { providers.containsKey(key) }) {
      logger.warn("Attaching provider to model that already has provider.")
      return
    }

    val elementsProvider = Autoupdater(reloadAction, settings)
    // The updater, and with it its Alarm, is disposed together with the parent disposable.
    Disposer.register(disposable, elementsProvider)
    synchronized(this) {
      providers[key] = elementsProvider
    }
  }

  private fun getProvider(key: Any): Autoupdater? {
    synchronized(this) {
      return providers[key]
    }
  }

  private fun getCurProviders(): List<Autoupdater> {
    synchronized(this) {
      return providers.values.toList()
    }
  }

  companion object {
    private val logger = Logger.getInstance(this::class.java)

    private val managers = mutableMapOf<String, AutoupdaterManager>()

    fun getInstance(pluginId: String, settings: IntervalUpdateSettings): AutoupdaterManager {
      // getOrPut keeps the settings from the first call for a plugin id and ignores settings
      // passed later.
      return managers.getOrPut(pluginId) { AutoupdaterManager(settings) }
    }
  }
}

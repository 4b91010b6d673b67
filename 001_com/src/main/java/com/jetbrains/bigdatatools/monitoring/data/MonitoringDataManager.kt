/*
 * Owns a monitoring client and an auto-updater that refresh data models while the client is
 * connected. Subclasses call init(), which ties the client and updater to this object's disposal
 * and installs a main updater that evicts stale models and reconnects when the connection is down.
 * Concurrent connection attempts share one pending promise, and a successful connect reloads every
 * updater. Each updater is wrapped so its runs never overlap and are skipped once the client is
 * disposed.
 */
package com.jetbrains.bigdatatools.monitoring.data

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.connection.updater.AutoupdaterManager
import com.jetbrains.bigdatatools.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.monitoring.connection.MonitoringClient
import com.jetbrains.bigdatatools.monitoring.data.model.DataModel
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.util.BdtAsyncPromise
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import org.jetbrains.concurrency.AsyncPromise
import java.util.concurrent.atomic.AtomicBoolean

abstract class MonitoringDataManager(val project: Project?,
                                     settings: IntervalUpdateSettings)
  : Disposable {
  val autoUpdaterManager: AutoupdaterManager = AutoupdaterManager(settings)

  abstract val client: MonitoringClient

  /**
   * Reads the abstract client, so it must run only once the subclass can return it.
   */
  protected fun init() {
    Disposer.register(this, client)
    Disposer.register(this, autoUpdaterManager)
    addMainUpdater()
  }

  fun connect(): DriverConnectionStatus {
    // Blocks the caller until the shared attempt finishes; a null result is reported as FAILED.
    val connectionStatus = asyncConnect().get()
    if (connectionStatus == DriverConnectionStatus.CONNECTED) {
      autoUpdaterManager.reloadAll(true)
    }

    return connectionStatus ?: DriverConnectionStatus.FAILED
  }

  fun checkConnection(): DriverConnectionStatus {
    return if (client.isInited()) client.checkConnection() else DriverConnectionStatus.FAILED
  }

  val realUrl: String
    get() = client.getRealUri().removeSuffix("/")

  protected abstract fun disposeInvalidatedData()

  private var connectionPromise: AsyncPromise<DriverConnectionStatus>? = null


  private fun asyncConnect(): AsyncPromise<DriverConnectionStatus> {
    // While an attempt is pending every caller gets the same promise, so only one
    // connectWithStatus runs at a time.
    synchronized(this) {
      val existsPromise = connectionPromise
      if (existsPromise == null) {
        val promise = BdtAsyncPromise<DriverConnectionStatus>()
        connectionPromise = promise
        executeOnPooledThread {
          val res = client.connectWithStatus()

          // Setting the result and clearing the field under the same lock means a later caller
          // either gets this completed promise or starts a fresh attempt, never a stale one.
          synchronized(this@MonitoringDataManager) {
            promise.setResult(res)
            connectionPromise = null
          }
          if (res == DriverConnectionStatus.CONNECTED)
            autoUpdaterManager.reloadAll(true)
        }

        connectionPromise = promise

        return promise
      }
      else {
        return existsPromise
      }
    }
  }

  companion object {
    private const val INVALIDATION_TIME = 60_000

    private val logger = Logger.getInstance(this::class.java)
  }

  protected fun <K, T> disposeInvalidatedValues(cachedApps: Map<K, DataModel<T>>): Map<K, DataModel<T>> {
    // Models left without listeners longer than INVALIDATION_TIME are disposed and returned so the
    // caller can drop them from its cache.
    val forInvalidation = cachedApps.filter { it.value.timeWithoutListeners() > INVALIDATION_TIME }.toMap()
    forInvalidation.values.forEach { Disposer.dispose(it) }
    return forInvalidation
  }

  protected fun <T> addDataModelUpdater(dataModel: DataModel<T>, errorMsg: String, dataUpdater: () -> Unit) {

    // Skips quietly while the client is uninitialised or connecting, and when the model needs no
    // update unless forced. Otherwise it runs the updater if connected and records an error on the
    // model if not.
    addThrowableUpdater(dataModel) { force ->
      if (!client.isInited()) return@addThrowableUpdater

      if (client.isConnecting()) return@addThrowableUpdater
      if (!dataModel.isRequireToUpdate() && !force) return@addThrowableUpdater
      if (client.isConnecting() || client.isConnected()) {
        try {
          dataUpdater()
        }
        catch (t: Throwable) {
          dataModel.setError(errorMsg, t)
        }
      }
      else {
        dataModel.setError("Cannot connect to Remote Server", null)
      }
    }
  }

  private fun addMainUpdater() {
    addSilentUpdater(this) {
      disposeInvalidatedData()
      val prevStatus = client.checkConnection()
      // Nothing to do when the connection is up; otherwise connect() blocks this updater run until
      // the attempt ends.
      if (prevStatus == DriverConnectionStatus.CONNECTED) return@addSilentUpdater
      connect()

    }
  }

  private fun addSilentUpdater(key: Any, updater: (force: Boolean) -> Unit) {
    return addThrowableUpdater(key) {
      try {
        updater(it)
      }
      catch (e: Throwable) {
        //ignore
      }
    }
  }

  private fun addThrowableUpdater(key: Any, updater: (force: Boolean) -> Unit) {
    val isUpdating = AtomicBoolean(false)
    autoUpdaterManager.attachAndEnable(this, key) { force ->
      if (Disposer.isDisposed(client)) return@attachAndEnable
      // If the previous run of this updater is still active, this tick is skipped; finally clears
      // the flag even when the updater throws.
      if (!isUpdating.compareAndSet(false, true)) return@attachAndEnable
      try {
        updater(force)
      }
      catch (t: Throwable) {
        logger.info("Update exception for ${key.javaClass}", t)
        // Rethrown after logging; silent updaters have already swallowed their errors, so only
        // others reach here.
        throw t
      }
      finally {
        isUpdating.set(false)
      }
    }

  }
}

/*
 * Base class for a monitoring connection that owns a client and an auto-updater manager, shares
 * one pending connection attempt among callers, and runs periodic updaters that refresh data
 * models. A subclass provides the client and calls init(), which ties the client's and the updater
 * manager's disposal to this object and adds a main updater that disposes stale data and
 * reconnects after a failed check. Every updater goes through addThrowableUpdater, which wraps the
 * callback with a per-registration busy flag so overlapping runs are skipped.
 */
package com.jetbrains.bigdatatools.common.monitoring.data

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.updater.AutoupdaterManager
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.monitoring.connection.MonitoringClient
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModel
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectingConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FailedConnectionStatus
import com.jetbrains.bigdatatools.util.BdtAsyncPromise
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import java.util.concurrent.atomic.AtomicBoolean
import org.jetbrains.concurrency.AsyncPromise

abstract class MonitoringDataManager(val project: Project?,
                                     settings: IntervalUpdateSettings) : Disposable {
  abstract val client: MonitoringClient

  val autoUpdaterManager = AutoupdaterManager(settings)

  /**
   * Reads client, so a subclass must call this only once client can be read.
   */
  protected fun init() {
    Disposer.register(this, client)
    Disposer.register(this, autoUpdaterManager)
    addMainUpdater()
  }

  private var connectionPromise: AsyncPromise<DriverConnectionStatus>? = null

  /**
   * Blocks the caller until the shared attempt ends; a null result is reported as a
   * FailedConnectionStatus.
   */
  fun connect(calledByUser: Boolean): DriverConnectionStatus {
    val connectionResult = asyncConnect(calledByUser).get()
    if (connectionResult == ConnectedConnectionStatus) {
      autoUpdaterManager.reloadAll(true)
    }
    return connectionResult ?: FailedConnectionStatus()
  }

  /**
   * While an attempt is pending, every caller receives the same promise. The worker sets the
   * result and clears connectionPromise under the same lock, so the next call after completion
   * starts a fresh attempt.
   */
  private fun asyncConnect(calledByUser: Boolean): AsyncPromise<DriverConnectionStatus> {
    return synchronized(this) {
      val existsPromise = connectionPromise
      if (existsPromise == null) {
        val promise = BdtAsyncPromise<DriverConnectionStatus>()
        connectionPromise = promise

        executeOnPooledThread {
          val res = client.connectWithStatus(calledByUser)
          synchronized(this) {
            promise.setResult(res)
            connectionPromise = null
          }
          if (res == ConnectedConnectionStatus)
            autoUpdaterManager.reloadAll(true)
        }
        connectionPromise = promise
        promise
      }
      else {
        existsPromise
      }
    }
  }

  /**
   * The checks run in order, so a client that is not initialised reports that before any
   * connecting or disconnected state; only a connected client is asked itself.
   */
  fun checkConnection(): DriverConnectionStatus {
    return when {
      !client.isInited() -> FailedConnectionStatus(Throwable(MessagesBundle.message("driver.status.is.not.inited")))
      client.isConnecting() -> ConnectingConnectionStatus
      !client.isConnected() -> FailedConnectionStatus(Throwable(MessagesBundle.message("driver.status.disconnected")))
      else -> client.checkConnection()
    }
  }

  val realUrl: String
    get() = client.realUri.removeSuffix("/")

  open fun onSuccessfulConnect() {}

  protected abstract fun disposeInvalidatedData()
  companion object {
    private val logger = Logger.getInstance(this::class.java)

    /**
     * 1 minute
     */
    private const val INVALIDATION_TIME = 1 * 60 * 1000
  }

  /**
   * Disposes models whose time without listeners exceeds 60000 ms and returns them so the caller
   * can drop them from its cache; for example, 90000 ms is disposed and 30000 ms is kept.
   */
  protected fun <K, T> disposeInvalidatedValues(cachedApps: Map<K, DataModel<T>>): Map<K, DataModel<T>> {
    val forInvalidation = cachedApps.filter {
      it.value.timeWithoutListeners() > INVALIDATION_TIME
    }.toMap()
    forInvalidation.forEach { Disposer.dispose(it.value) }
    return forInvalidation
  }

  /**
   * force skips only the isRequireToUpdate check; an uninitialised or connecting client still
   * skips the run, and a disconnected one records an error on the model instead of fetching.
   */
  protected fun <T> addDataModelUpdater(dataModel: DataModel<T>,
                                        errorMsg: String,
                                        attachToUpdater: Boolean = true,
                                        dataUpdater: () -> Unit) {
    addThrowableUpdater(dataModel, attachToUpdater) { force ->
      if (!client.isInited())
        return@addThrowableUpdater

      if (client.isConnecting())
        return@addThrowableUpdater

      if (!dataModel.isRequireToUpdate() && !force)
        return@addThrowableUpdater

      if (!client.isConnecting() && !client.isConnected()) {
        dataModel.setError("Cannot connect to Remote Server", client.getConnectionError())

        return@addThrowableUpdater
      }

      try {
        dataUpdater()
      }
      catch (t: Throwable) {
        // Failures of dataUpdater are stored on the model with errorMsg rather than logged.
        dataModel.setError(errorMsg, t)
      }
    }
  }

  private fun addMainUpdater() {
    // Registered under this manager as key; any exception from the cleanup or reconnect is
    // discarded.
    addSilentUpdater(this) {
      disposeInvalidatedData()
      val curStatus = client.checkConnection()
      if (curStatus is FailedConnectionStatus)
        connect(false)
    }
  }

  private fun addSilentUpdater(key: Any, updater: (Boolean) -> Unit) {
    addThrowableUpdater(key) {
      try {
        updater(it)
      }
      catch (e: Throwable) {}
    }
  }

  private fun addThrowableUpdater(key: Any,
                                  attachToUpdater: Boolean = true,
                                  updater: (Boolean) -> Unit) {
    // One flag per registration, captured by the closure, so different keys can update
    // concurrently.
    val isUpdating = AtomicBoolean(false)

    autoUpdaterManager.attachAndEnable(this, key, attachToUpdater) { force: Boolean ->
      // Skip the run if the previous update for this key is still in progress
      if (!isUpdating.compareAndSet(false, true))
        return@attachAndEnable

      try {
        updater(force)
      }
      catch (t: Throwable) {
        logger.warn("Update failed for key: $key", t)
      }
      finally {
        isUpdating.set(false)
      }
    }
  }
}

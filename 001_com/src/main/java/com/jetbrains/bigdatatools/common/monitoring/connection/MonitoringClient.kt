package com.jetbrains.bigdatatools.common.monitoring.connection

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FailedConnectionStatus

/**
 * A client of a monitoring server: it connects once (and again after a failure) and then serves the data manager's
 * requests. Subclasses say how to reach the server.
 */
abstract class MonitoringClient(val project: Project?) : Disposable {
  abstract val realUri: String

  @Volatile
  private var inited = false

  @Volatile
  private var connecting = false

  @Volatile
  private var connected = false

  @Volatile
  private var connectionError: Throwable? = null

  /**
   * Checks that the server answers; throws what went wrong.
   */
  protected abstract fun connectInner(calledByUser: Boolean)

  fun connectWithStatus(calledByUser: Boolean): DriverConnectionStatus {
    connecting = true
    inited = true
    return try {
      connectInner(calledByUser)
      connectionError = null
      connected = true
      ConnectedConnectionStatus
    }
    catch (t: Throwable) {
      connectionError = t
      connected = false
      FailedConnectionStatus(t)
    }
    finally {
      connecting = false
    }
  }

  /**
   * Asks the server again while connected; a failure marks the client disconnected.
   */
  fun checkConnection(): DriverConnectionStatus {
    if (!connected) return FailedConnectionStatus(connectionError)
    return try {
      connectInner(false)
      ConnectedConnectionStatus
    }
    catch (t: Throwable) {
      connectionError = t
      connected = false
      FailedConnectionStatus(t)
    }
  }

  fun isInited(): Boolean = inited

  fun isConnecting(): Boolean = connecting

  fun isConnected(): Boolean = connected

  fun getConnectionError(): Throwable? = connectionError

  override fun dispose() {
  }
}

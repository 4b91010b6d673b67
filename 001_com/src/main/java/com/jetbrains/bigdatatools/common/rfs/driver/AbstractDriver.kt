/*
 * Base driver that keeps lists of file listeners and connection-status listeners, and runs the
 * synchronous listStatus on a background thread. Each notify loop calls every registered listener.
 * It logs and swallows any throwable, so one failing listener does not stop the rest. Status
 * changes also go to fileInfoManager. Async listing first waits on a pooled thread until the
 * connection status stops reporting connecting.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.Processor
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoChildren
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsListMarker
import com.jetbrains.bigdatatools.common.util.SmartLogger
import java.util.concurrent.CompletableFuture

abstract class AbstractDriver : Driver {

  companion object {
    private val logger = SmartLogger(this::class.java)
  }

  /**
   * Add and remove replace these lists instead of changing them in place, so a notify loop works
   * on a snapshot that later registrations do not affect.
   */
  private var listeners: List<DriverRfsListener> = emptyList()
  private var statusListeners: List<DriverStatusListener> = emptyList()
  abstract fun getProject(): Project?

  override fun addListener(listener: DriverRfsListener) {
    listeners += listener
  }

  override fun removeListener(listener: DriverRfsListener) {
    listeners -= listener
  }

  fun notify(body: (DriverRfsListener) -> Unit) {
    for (listener in listeners) {
      try {
        body(listener)
      }
      catch (t: Throwable) {
        logger.error(t)
      }
    }
  }

  override fun addConnectionStatusListener(listener: DriverStatusListener) {
    statusListeners += listener
  }

  override fun removeConnectionStatusListener(listener: DriverStatusListener) {
    statusListeners -= listener
  }

  fun notifyStatus(status: DriverConnectionStatus) {
    // fileInfoManager comes after the registered listeners in this list, so it is notified last.
    for (listener in statusListeners + fileInfoManager) {
      try {
        listener.updateConnectionStatus(status)
      }
      catch (t: Throwable) {
        logger.error(t)
      }
    }
  }

  override fun listStatusAsync(path: RfsPath, force: Boolean,
                               startFrom: RfsListMarker?,
                               resultProcessor: Processor<SafeResult<RfsFileInfoChildren>>): CompletableFuture<*> {
    // Only the first page can be requested. Any marker fails at once, before a thread is started.
    if (startFrom != null) {
      throw UnsupportedOperationException("pagination is not supported for driver $this")
    }
    val future = CompletableFuture<Unit>()
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
      // Wait until the driver has finished connecting before listing
      while (fileInfoManager.getConnectionStatus().isConnecting()) {
        Thread.sleep(200)
      }
      val result = listStatus(path, force).map {
        it.copy(nextMarker = it.nextMarker?.copy(null))
      }
      // The future completes only after the processor returns. If listing or processing throws,
      // the future completes exceptionally instead.
      resultProcessor.process(result)
      future.complete(Unit)
      }
      catch (t: Throwable) {
        future.completeExceptionally(t)
      }
    }
    return future
  }
}

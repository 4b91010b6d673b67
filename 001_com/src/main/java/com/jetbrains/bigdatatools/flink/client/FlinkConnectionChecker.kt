package com.jetbrains.bigdatatools.flink.client

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.flink.rfs.FlinkConnectionData

object FlinkConnectionChecker {
  /**
   * Asks the server of the connection for its overview; null when it answers, else what went wrong.
   */
  fun checkConnection(conn: FlinkConnectionData, testDisposable: Disposable): Throwable? {
    val client = FlinkClient(null, conn)
    Disposer.register(testDisposable, client)
    return client.connectWithStatus(true).exception
  }
}

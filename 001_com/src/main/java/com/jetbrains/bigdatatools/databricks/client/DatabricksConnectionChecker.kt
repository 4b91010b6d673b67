/*
 * Tests connection data by building a client and connecting. Any failure while building the client
 * is returned, not thrown; otherwise the result of connectWithThrowable is returned.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData

object DatabricksConnectionChecker {
  fun checkConnection(connectionData: DatabricksConnectionData, testDisposable: Disposable): Throwable? {
    val client = try {
      DatabricksClient(null, connectionData)
    }
    catch (t: Throwable) {
      return t
    }
    // Ties the client's lifetime to the caller's disposable so it is released with it.
    Disposer.register(testDisposable, client)
    return client.connectWithThrowable()
  }
}

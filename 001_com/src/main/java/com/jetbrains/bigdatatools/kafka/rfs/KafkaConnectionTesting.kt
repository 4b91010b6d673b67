/*
 * Tests a connection by building a KafkaClient from the edited data, asking it to check the
 * connection, and passing success or the caught error to the session callback.
 */
package com.jetbrains.bigdatatools.kafka.rfs

import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTestingSession
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.kafka.client.KafkaClient

/**
 * Connects with the edited settings and asks the cluster for its nodes.
 */
class KafkaConnectionTesting : ConnectionTesting<KafkaConnectionData>() {
  override fun ConnectionTestingSession<KafkaConnectionData>.testConnection() {
    val client = KafkaClient(testConnectionData)
    // The client is registered under the test disposable so it is freed if the session ends first;
    // the finally block disposes it after either outcome.
    Disposer.register(testDisposable, client)
    try {
      client.checkConnection()
      callback(ConnectionSuccessful())
    }
    catch (t: Throwable) {
      callback(ConnectionError(t))
    }
    finally {
      Disposer.dispose(client)
    }
  }
}

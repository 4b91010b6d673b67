package com.jetbrains.bigdatatools.common.settings.connections

abstract class ConnectionTesting<D : ConnectionData> {
  /**
   * Runs on a pooled thread; the result goes to the session's callback.
   */
  abstract fun ConnectionTestingSession<D>.testConnection()

  fun runTest(session: ConnectionTestingSession<D>) = session.testConnection()
}

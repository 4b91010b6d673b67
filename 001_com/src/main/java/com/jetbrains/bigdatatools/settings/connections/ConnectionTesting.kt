package com.jetbrains.bigdatatools.settings.connections

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.defaultui.ConnectionStatus

/**
 * The result arrives through callback, so implementations may report it asynchronously.
 */
interface ConnectionTesting<in D : ConnectionData> {
  /**
   * When implementing this method please, avoid heavy synchronous operations
   */
  fun testConnection(conn: D, testDisposable: Disposable, callback: (ConnectionStatus) -> Unit)
}

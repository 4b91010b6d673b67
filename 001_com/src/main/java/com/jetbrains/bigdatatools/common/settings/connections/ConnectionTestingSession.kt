/*
 * Carries what one connection test needs: the data under test, the modality state and disposable
 * the test runs under, and the callback that receives each status the test reports.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus

class ConnectionTestingSession<D : ConnectionData>(val testConnectionData: D,
                                                   val modalityState: ModalityState,
                                                   val testDisposable: Disposable,
                                                   private val onStatus: (ConnectionStatus) -> Unit) {
  fun callback(status: ConnectionStatus) = onStatus(status)
}

/*
 * Disposable tool-window controller that can be told to focus on a connection.
 */
package com.jetbrains.bigdatatools.monitoring.toolwindow

import com.intellij.openapi.Disposable

interface MonitoringToolWindowController : Disposable {
    fun focusOn(connectionId : String)
}

/*
 * Connection helpers: a short display text for a throwable chain, a Basic authorization header,
 * enabling a connection while reporting only its enabled key, and revealing a path in the tool
 * window, which loads parent listings on a pooled thread before selecting on the UI thread.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.projectview.toolwindow.BigDataToolWindowController
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.rfs.util.RfsUtil
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import org.apache.http.HttpHeaders
import java.util.Base64

/**
 * Follows the cause chain past throwables without a message, stopping at the chain's end or at a
 * repeated cause; e.g. a message-less wrapper around an IOException with message "x" gives
 * "IOException: x".
 */
fun Throwable.toPresentableText() : String{
  var cause : Throwable = this
  val antiCyclic = arrayListOf<Throwable>()
  while (cause.message == null) {
    val next = cause.cause ?:
               break
    if (next in antiCyclic)
      break
    antiCyclic.add(cause)
    cause = next
  }

  return cause::class.java.simpleName + (if (cause.message != null) ": ${cause.message}" else "")
}

object ConnectionUtil {
  fun createBasicAuth(credentials: Credentials): Map<String, String> {
    // A null user name or password becomes empty, so user "a" with no password encodes "a:".
    val token = "${credentials.userName ?: ""}:${credentials.passwordAsString ?: ""}"
    return mapOf(HttpHeaders.AUTHORIZATION to "Basic " + Base64.getEncoder().encodeToString(token.toByteArray(Charsets.UTF_8)))
  }

  fun enableConnection(project: Project?, connection: ConnectionData): Boolean {
    // Returns false with no change if the connection is already enabled.
    if (connection.isEnabled) return false
    modifyConnection(project, connection, enable = true)
    return true
  }

  fun modifyConnection(project: Project?, connection: ConnectionData, enable: Boolean) {
    connection.isEnabled = enable
    RfsConnectionDataManager.getInstance()?.modifyConnection(project, connection, listOf(CommonSettingsKeys.ENABLED_KEY))
  }

  /**
   * Opens the main tool window and selects the node of [path] in the connection [connId].
   * The folders above the path are listed first, so the tree can expand down to it.
   */
  fun goToConnection(project: Project, connId: String, path: RfsPath) {
    executeOnPooledThread {
      val driver = DriverManager.getDriverById(project, connId)
      if (driver != null) {
        // Parents are gathered nearest first and kept only within the driver root, then reversed
        // so listings load top down and the tree can expand.
        generateSequence(path.parent) { it.parent }.filter { it.startsWith(driver.root) }.toList().asReversed().forEach {
          driver.fileInfoManager.getCachedChildrenOrReload(it.asDirectoryPath())
        }
      }
      invokeLater {
        // A missing tool window or controller ends the call silently.
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID) ?: return@invokeLater
        toolWindow.activate {
          val pane = BigDataToolWindowController.getInstance(project)?.mainPane ?: return@activate
          RfsUtil.select(connId, path, pane.tree)
        }
      }
    }
  }

  const val TOOL_WINDOW_ID = "BigDataToolWindow"
}

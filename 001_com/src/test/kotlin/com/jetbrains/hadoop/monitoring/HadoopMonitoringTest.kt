/*
 * Tests the Hadoop monitoring connection and tool window against a YARN stub process started once
 * for the whole class. `test` runs the connection check and returns the reported status. The
 * tool-window tests register a connection and then poll the tables of its page on the EDT until
 * they show the expected values or errors. Every `waitFor` here runs its condition on the EDT
 * through the local `onEdt`, with a 60-second limit.
 */
package com.jetbrains.hadoop.monitoring

import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.rfs.components
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import com.jetbrains.hadoop.monitoring.settings.HadoopConnectionData
import com.jetbrains.hadoop.monitoring.settings.HadoopSettingsIds
import com.jetbrains.hadoop.monitoring.toolwindow.HadoopToolWindowController
import com.jetbrains.hadoop.monitoring.toolwindow.HadoopToolWindowSettings
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.ServerProcess
import java.net.ServerSocket
import java.nio.file.Files
import javax.swing.JTable
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertIs
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class HadoopMonitoringTest {
  private lateinit var yarn: ServerProcess
  private var port = 0

  @BeforeAll
  fun startYarn() {
    // A free port is picked first and handed to the stub, so connections can be built with a known
    // URI.
    port = freePort()
    yarn = ServerProcess.yarn(port)
  }

  @AfterAll
  fun stopYarn() = yarn.close()

  /**
   * Binds port 0 to get a port the system reports as free, then closes the socket. Nothing listens
   * there afterwards, which the error tests rely on.
   */
  private fun freePort() = ServerSocket(0).use { it.localPort }

  /** A blank connection of the Hadoop group that plugin.xml registers. */
  private fun connection(uri: String = "http://127.0.0.1:$port"): HadoopConnectionData {
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == HadoopSettingsIds.GROUP_ID }
    return (group.createBlankData() as HadoopConnectionData).apply {
      name = "test yarn"
      this.uri = uri
    }
  }

  /**
   * Each call opens a new project. `status!!` assumes `checkConnection` reports through the
   * callback before returning.
   */
  private fun test(conn: HadoopConnectionData): ConnectionStatus {
    var status: ConnectionStatus? = null
    val disposable = Disposer.newDisposable()
    RfsConnectionTestingBase<HadoopConnectionData>(HostProjects.openProject(Files.createTempDirectory("yarn-test")), null)
      .checkConnection(conn, { _, s -> status = s }, disposable)
    Disposer.dispose(disposable)
    return status!!
  }

  /**
   * Runs `body` on the EDT and waits for it. Any exception is caught there and rethrown on the
   * calling thread.
   */
  private fun <T> onEdt(body: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(body) }
    return result!!.getOrThrow()
  }

  /**
   * Delegates to the shared `waitFor` with a 60 s limit and a 100 ms step, evaluating the
   * condition on the EDT.
   */
  private fun waitFor(what: String, condition: () -> Boolean) = waitFor(what, 60_000, 100) { onEdt(condition) }

  @Test
  fun testConnectionReportsSuccessAndClosedPort() {
    assertIs<ConnectionSuccessful>(test(connection()))
    val closedPort = freePort()
    val error = assertIs<ConnectionError>(test(connection("http://127.0.0.1:$closedPort")))
    val message = generateSequence(error.error) { it.cause }.mapNotNull { it.message }.joinToString(" ")
    // The refused connection may show up as the OS message or as the port number, depending on
    // which layer wrapped it.
    assertTrue("Connection refused" in message || "$closedPort" in message, message)
  }

  @Test
  fun toolWindowShowsTheClusterItsMetricsAndTheSchedulerWithTheRunningApplication() {
    val project = HostProjects.openProject(Files.createTempDirectory("yarn-project"))
    val conn = connection()
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(HadoopToolWindowController.TOOL_WINDOW_ID)!!
      assertTrue(toolWindow.isAvailable)
      // Brings the connection's page forward, so the selected content below is that page.
      onEdt { HadoopToolWindowController.getInstance(project).focusOn(conn.innerId) }
      val page = onEdt { toolWindow.contentManager.selectedContent!!.component }
      // Searches every table backed by a `ListTableModel` for a row whose first column equals
      // `name` and returns its second column. It returns null while no table has that row.
      fun value(name: String): Any? = components(page).filterIsInstance<JTable>().filter { it.model is ListTableModel<*> }
        .flatMap { table -> (0 until table.rowCount).filter { table.getValueAt(it, 0) == name }.map { table.getValueAt(it, 1) } }
        .firstOrNull()
      waitFor("the cluster's state") { value("state") == "STARTED" }
      // Cell values are compared as objects, so types matter. `appsRunning` holds the Int 1, while
      // `numApplications` holds the Long 1L; an Int 1 never equals a Long 1L.
      waitFor("the running application in the metrics") { value("appsRunning") == 1 }
      waitFor("the running application in the default queue") { value("queues.queue.default.numApplications") == 1L }
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  @Test
  fun unreachableResourceManagerShowsTheErrorInEachTable() {
    // A short refresh interval makes the failed fetches show up quickly; `finally` restores 30 000
    // ms.
    HadoopToolWindowSettings.getInstance().dataUpdateIntervalMillis = 500
    val project = HostProjects.openProject(Files.createTempDirectory("yarn-down"))
    // Nothing listens on a fresh free port, so every request to it is refused.
    val conn = connection("http://127.0.0.1:${freePort()}")
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(HadoopToolWindowController.TOOL_WINDOW_ID)!!
      onEdt { toolWindow.show() }
      val page = onEdt { toolWindow.contentManager.contents.first().component }
      waitFor("the connection error in the three tables") {
        // Passes only when three list tables show "Cannot connect" as their empty text.
        components(page).filterIsInstance<MaterialTable>().count { it.model is ListTableModel<*> && "Cannot connect" in it.emptyText.text } == 3
      }
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
      HadoopToolWindowSettings.getInstance().dataUpdateIntervalMillis = 30_000
    }
  }
}

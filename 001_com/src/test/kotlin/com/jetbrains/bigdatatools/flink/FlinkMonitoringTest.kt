/*
 * Tests the Flink plug-in against a Flink process from ServerProcess.flink that is started once
 * per class on a free port; its ready line names the id of the job it runs. Connections are built
 * from the registered Flink group factory, with the uri pointing at that port. One test checks the
 * connection-test status for the live port and for a closed one. Another opens the monitoring tool
 * window and polls its tables and text areas until the job, its completed checkpoints and the
 * managers' output appear. The last uploads a jar through the data manager and expects a non-jar
 * file to be refused with the server's answer.
 */
package com.jetbrains.bigdatatools.flink

import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.rfs.components
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestExecutionException
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.model.FlinkJob
import com.jetbrains.bigdatatools.flink.model.FlinkTaskManager
import com.jetbrains.bigdatatools.flink.rfs.FlinkConnectionData
import com.jetbrains.bigdatatools.flink.settings.FlinkConnectionDataRfsConnectionTestingBase
import com.jetbrains.bigdatatools.flink.settings.FlinkSettingsIds
import com.jetbrains.bigdatatools.flink.toolwindow.FlinkMonitoringToolWindowController
import com.jetbrains.bigdatatools.flink.toolwindow.controllers.FlinkConnectionPageController
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.ServerProcess
import java.net.ServerSocket
import java.nio.file.Files
import java.util.jar.JarOutputStream
import javax.swing.JTable
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FlinkMonitoringTest {
  private lateinit var flink: ServerProcess
  private lateinit var jobId: String
  /**
   * Set before the process starts and used as the default port of connection().
   */
  private var port = 0

  @BeforeAll
  fun startFlink() {
    port = freePort()
    flink = ServerProcess.flink(port)
    // Takes the text after " job " up to the next space. For example, a ready line "Started job 42
    // now" gives "42". The job row shown in the tool window is later compared against this id.
    jobId = flink.readyLine().substringAfter(" job ").substringBefore(" ")
  }

  @AfterAll
  fun stopFlink() = flink.close()

  /**
   * The system picks a free port for the socket, which use then closes. The port was only free a
   * moment ago and is not reserved.
   */
  private fun freePort() = ServerSocket(0).use { it.localPort }

  /** A blank connection of the Flink group that plugin.xml registers. */
  private fun connection(uri: String = "http://127.0.0.1:$port"): FlinkConnectionData {
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == FlinkSettingsIds.GROUP_ID }
    return (group.createBlankData() as FlinkConnectionData).apply {
      name = "test flink"
      this.uri = uri
    }
  }

  /**
   * Runs the settings' connection check in a fresh temporary project and returns the last status
   * the callback reported. A refused port comes back here as a ConnectionError status, not as a
   * thrown exception, which is what the first test expects.
   */
  private fun test(conn: FlinkConnectionData): ConnectionStatus {
    var status: ConnectionStatus? = null
    val disposable = Disposer.newDisposable()
    FlinkConnectionDataRfsConnectionTestingBase(HostProjects.openProject(Files.createTempDirectory("flink-test")), null)
      .checkConnection(conn, { _, s -> status = s }, disposable)
    Disposer.dispose(disposable)
    return status!!
  }

  private fun <T> onEdt(body: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(body) }
    return result!!.getOrThrow()
  }

  /**
   * Passes 60_000 and 100 to the shared waitFor and runs every check on the EDT, because the
   * checks read Swing components.
   */
  private fun waitFor(what: String, condition: () -> Boolean) = waitFor(what, 60_000, 100) { onEdt(condition) }

  /**
   * Polls until some DataTable under the page has at least one row whose first info object is an
   * instance of kind, then returns that table. Only row 0 is tested, so a table is chosen by its
   * first row. Tables are built and filled asynchronously, which is why a wait is needed.
   */
  private fun rowsOf(page: FlinkConnectionPageController, kind: Class<*>): DataTable<*> {
    var found: DataTable<*>? = null
    waitFor("rows of ${kind.simpleName}") {
      found = components(page.component).filterIsInstance<DataTable<*>>().firstOrNull { table ->
        table.rowCount > 0 && kind.isInstance(table.tableModel.getInfoAt(0))
      }
      found != null
    }
    return found!!
  }

  @Test
  fun testConnectionReportsSuccessAndClosedPort() {
    assertIs<ConnectionSuccessful>(test(connection()))
    val closedPort = freePort()
    val error = assertIs<ConnectionError>(test(connection("http://127.0.0.1:$closedPort")))
    // Walks the cause chain and joins every message, because the refusal text may sit on a nested
    // cause. Either the system's refusal text or the port number is accepted.
    val message = generateSequence(error.error) { it.cause }.mapNotNull { it.message }.joinToString(" ")
    assertTrue("Connection refused" in message || "$closedPort" in message, message)
  }

  @Test
  fun toolWindowShowsTheJobWithCheckpointsAndTheLogsOfTheManagers() {
    val project = HostProjects.openProject(Files.createTempDirectory("flink-project"))
    val conn = connection()
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(FlinkMonitoringToolWindowController.TOOL_WINDOW_ID)!!
      assertTrue(toolWindow.isAvailable)
      onEdt { FlinkMonitoringToolWindowController.getInstance(project).focusOn(conn.innerId) }
      // The selected content belongs to the connection that focusOn picked, and it holds that
      // page's controller.
      val page = onEdt {
        toolWindow.contentManager.selectedContent!!.getUserData(MonitoringToolWindowController.PAGE_CONTROLLER_ID)
      } as FlinkConnectionPageController

      val jobs = rowsOf(page, FlinkJob::class.java)
      // The first job row must be the job that the process announced in its ready line.
      assertEquals(jobId, onEdt { (jobs.tableModel.getInfoAt(0) as FlinkJob).jid })
      // The checkpoint table polled below is expected once the job row is selected.
      onEdt { jobs.selectionModel.setSelectionInterval(0, 0) }
      // Passes when some ListTableModel table has a row whose first column is "completed" and
      // whose second column is a positive Long. The cast throws if that column holds anything
      // else.
      waitFor("completed checkpoints of the job") {
        components(page.component).filterIsInstance<JTable>().any { table ->
          table.model is ListTableModel<*> &&
          (0 until table.rowCount).any { table.getValueAt(it, 0) == "completed" && (table.getValueAt(it, 1) as Long) > 0 }
        }
      }

      val taskManagers = rowsOf(page, FlinkTaskManager::class.java)
      // The stdout, log and thread-dump waits below are expected once the first task-manager row
      // is selected.
      onEdt { taskManagers.selectionModel.setSelectionInterval(0, 0) }
      // Re-reads every text area on each call, because the areas are filled after the selection.
      fun texts() = components(page.component).filterIsInstance<JTextArea>().map { it.text }
      // The job prints its sums to stdout; the job manager and the task manager share the process, so both show them.
      waitFor("job manager and task manager stdout") { texts().count { "> key 0 sum " in it } == 2 }
      // A log line is recognised by the INFO level together with "taskexecutor", and the thread
      // dump by the entry for the main thread.
      waitFor("task manager log") { texts().any { "INFO" in it && "taskexecutor" in it } }
      waitFor("task manager thread dump") { texts().any { "\"main\" Id=1" in it } }
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  @Test
  fun uploadedJarIsListedAndAFileThatIsNoJarIsRefused() {
    val project = HostProjects.openProject(Files.createTempDirectory("flink-jars"))
    val conn = connection()
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      // The data manager exists only once the driver for the newly added connection is set up, so
      // it is polled for first.
      waitFor("the driver") { FlinkDataManager.getInstance(conn.innerId, project) != null }
      val dataManager = FlinkDataManager.getInstance(conn.innerId, project)!!
      val jar = Files.createTempDirectory("flink-jar").resolve("word-count.jar")
      // Writes a jar archive with no entries, which is still a file the server accepts as a jar.
      JarOutputStream(Files.newOutputStream(jar)).close()
      dataManager.uploadJar(jar.toString())
      // Checked by file name, with the listed entries shown if the check fails.
      assertTrue(dataManager.jars.entries.any { it.name == "word-count.jar" }, dataManager.jars.entries.toString())

      val text = Files.createTempFile("notes", ".txt").also { Files.writeString(it, "no jar") }
      // Sent through the same call as the jar; the server's refusal must surface as a
      // RestExecutionException.
      val refused = assertFailsWith<RestExecutionException> { dataManager.uploadJar(text.toString()) }
      // the message gives the server's answer, not the body object
      val message = generateSequence<Throwable>(refused) { it.cause }.mapNotNull { it.message }.joinToString(" ")
      // Both the status code and the server's reason must appear somewhere in the joined messages.
      assertTrue("Code: 400" in message && "Only Jar files are allowed" in message, message)
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }
}

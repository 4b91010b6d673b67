/*
 * Checks the Spark monitoring plugin against a live Spark process, started once on a free port
 * before the tests and closed after them. The process's readiness line supplies the application id
 * that the tests expect to see. Tests open throwaway projects and register a connection built from
 * the registered Spark group. The tool window tests then reach the page controller through user
 * data on the window's content and poll tables or the data manager until the expected rows appear.
 * Connections go into the global connection manager and are removed in finally blocks, because the
 * tool window's availability depends on which Spark connections exist.
 */
package com.jetbrains.spark.monitoring

import com.jetbrains.bigdatatools.common.rfs.components
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModelFilter
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.ErrorPanel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.table.renderers.UnixtimeRenderer
import com.jetbrains.bigdatatools.common.ui.filter.DateFilterPopupComponent
import com.jetbrains.bigdatatools.common.ui.filter.DateFilterType
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import com.jetbrains.spark.monitoring.data.ApplicationStatus
import com.jetbrains.spark.monitoring.data.ExecutorSummary
import com.jetbrains.spark.monitoring.data.JobData
import com.jetbrains.spark.monitoring.data.PresentableApplicationInfo
import com.jetbrains.spark.monitoring.data.RDDStorageInfo
import com.jetbrains.spark.monitoring.data.SqlInfo
import com.jetbrains.spark.monitoring.data.StageData
import com.jetbrains.spark.monitoring.data.TaskData
import com.jetbrains.spark.monitoring.models.SparkDataManager
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import com.jetbrains.spark.monitoring.settings.SparkConnectionData
import com.jetbrains.spark.monitoring.settings.SparkConnectionGroup
import com.jetbrains.spark.monitoring.toolwindow.SparkMonitoringToolWindowController
import com.jetbrains.spark.monitoring.ui.pages.ApplicationPageController
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.ServerProcess
import java.awt.Component
import java.awt.Container
import java.net.ServerSocket
import java.nio.file.Files
import javax.swing.JLabel
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.reflect.KClass
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SparkMonitoringJobsTest {
  private lateinit var spark: ServerProcess
  private lateinit var applicationId: String
  /**
   * Stays 0 until startSpark runs; connection() reads it at call time, so default connections must
   * be built only inside tests.
   */
  private var port = 0

  @BeforeAll
  fun startSpark() {
    port = freePort()
    spark = ServerProcess.spark(port)
    // Keeps the trimmed text after the first " application " in the readiness line, so a line
    // ending in " application X " gives "X"; if the marker is missing, substringAfter returns the
    // whole line.
    applicationId = spark.readyLine().substringAfter(" application ").trim()
  }

  @AfterAll
  fun stopSpark() = spark.close()

  /**
   * Binding port 0 lets the OS pick a free port, which is read and released at once; nothing holds
   * it afterwards, so for the closed-port tests nothing should be listening there.
   */
  private fun freePort() = ServerSocket(0).use { it.localPort }

  /**
   * Walks t and then each cause in turn and joins the non-null messages with spaces; a null t
   * yields an empty string. A refused connection may report its reason only in a nested cause.
   */
  private fun messages(t: Throwable?) = generateSequence(t) { it.cause }.mapNotNull { it.message }.joinToString(" ")

  /** A blank connection of the Spark monitoring group that plugin.xml registers. */
  private fun connection(uri: String = "http://127.0.0.1:$port"): SparkConnectionData {
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == SparkConnectionGroup.GROUP_ID }
    return (group.createBlankData() as SparkConnectionData).apply {
      name = "test spark"
      this.uri = uri
    }
  }

  /**
   * Runs the settings-page connection check on a fresh temporary project and returns the last
   * status handed to the callback. The !! requires checkConnection to have reported before the
   * disposable is disposed and the method returns.
   */
  private fun test(conn: SparkConnectionData): ConnectionStatus {
    var status: ConnectionStatus? = null
    val disposable = Disposer.newDisposable()
    RfsConnectionTestingBase<SparkConnectionData>(HostProjects.openProject(Files.createTempDirectory("spark-test")), null)
      .checkConnection(conn, { _, s -> status = s }, disposable)
    Disposer.dispose(disposable)
    return status!!
  }

  /**
   * invokeAndWait blocks until body has run on the event thread; runCatching keeps any exception,
   * assertion failures included, and getOrThrow rethrows it here so it fails the calling test
   * directly. Calling this from the event thread itself makes invokeAndWait throw.
   */
  private fun <T> onEdt(body: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(body) }
    return result!!.getOrThrow()
  }

  /**
   * Shadows the shared waitFor inside this class so that each evaluation of the condition runs on
   * the event thread; every wait here uses the 60_000 and 100 arguments.
   */
  private fun waitFor(what: String, condition: () -> Boolean) = waitFor(what, 60_000, 100) { onEdt(condition) }

  /**
   * Depth-first search that tests JTable before Container, since a JTable is also a Container; a
   * found table's own children are not searched.
   */
  private fun tables(root: Component): List<JTable> = when (root) {
    is JTable -> listOf(root)
    is Container -> root.components.flatMap { tables(it) }
    else -> emptyList()
  }

  /** The table of the page that shows items of the given class, once it has rows. */
  private fun <T : RemoteInfo> rowsOf(page: ApplicationPageController, kind: KClass<T>): DataTable<*> {
    // Rebuilt on every poll, and the loop stops at the first non-null value, so that value is
    // returned. A table counts only when it has a row and row 0's info is an instance of kind, so
    // empty tables never match.
    var found: DataTable<*>? = null
    waitFor("rows of ${kind.simpleName}") {
      found = tables(page.component).filterIsInstance<DataTable<*>>().firstOrNull { table ->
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
    val message = messages(error.error)
    // Either wording passes, because the refusal text, or only the port, may appear anywhere in
    // the cause chain.
    assertTrue("Connection refused" in message || "$closedPort" in message, message)
  }

  @Test
  fun settingsPageEditsTheConnectionAndToolWindowComesWithIt() {
    val project = HostProjects.openProject(Files.createTempDirectory("spark-settings"))
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(SparkMonitoringToolWindowController.TOOL_WINDOW_ID)!!
    // No Spark connection is registered at this point, so the window must be unavailable; this
    // holds only if other tests removed their connections.
    assertFalse(toolWindow.isAvailable)

    // Port 1 gives a distinctive starting URI, so the matching text field can later be found by
    // its text.
    val conn = connection("http://127.0.0.1:1")
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == SparkConnectionGroup.GROUP_ID }
    val configurable = conn.createConfigurable(project, group)
    onEdt {
      // Breadth-first walk: each level holds all children of the previous level, ifEmpty turns an
      // empty level into null to end the sequence, and flatten yields every component.
      val fields = generateSequence(listOf<Component>(configurable.createComponent())) { level ->
        level.flatMap { (it as? Container)?.components?.toList() ?: emptyList() }.ifEmpty { null }
      }.flatten().filterIsInstance<JTextField>().toList()
      // reset must run before the edit so that the field holds the connection's URI; after the
      // change, isModified has to be true, and apply writes the field back into conn.
      configurable.reset()
      fields.single { it.text == "http://127.0.0.1:1" }.text = "http://127.0.0.1:$port"
      assertTrue(configurable.isModified)
      configurable.apply()
    }
    assertEquals("http://127.0.0.1:$port", conn.uri)

    // Registering the edited connection makes the tool window available; removing it in finally
    // restores the state that the check at the start relies on.
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      assertTrue(toolWindow.isAvailable)
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  @Test
  fun applicationsPageListsTheApplicationAndEachTabLoadsRows() {
    val project = HostProjects.openProject(Files.createTempDirectory("spark-project"))
    val conn = connection()
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(SparkMonitoringToolWindowController.TOOL_WINDOW_ID)!!
      assertTrue(toolWindow.isAvailable)
      // A double click on the connection's node in the main tool window shows it in the Spark tool window.
      val driver = DriverManager.getDriverById(project, conn.innerId) as MonitoringDriver
      // onDoubleClick returns whether the node handled the click; handling it must leave the Spark
      // tool window visible, with this connection's content selected.
      onEdt { assertTrue(driver.treeNodeBuilder.createNode(project, driver.root, driver).onDoubleClick()) }
      assertTrue(toolWindow.isVisible)
      val page = onEdt {
        // The selected content carries the connection id and the page controller as user data; the
        // id must match before the controller is used.
        toolWindow.contentManager.selectedContent.also { assertEquals(conn.innerId, it.getUserData(MonitoringToolWindowController.CONNECTION_ID)) }
          .getUserData(MonitoringToolWindowController.PAGE_CONTROLLER_ID)
      } as ApplicationPageController

      val applications = rowsOf(page, PresentableApplicationInfo::class)
      val application = onEdt { applications.tableModel.getInfoAt(0) as PresentableApplicationInfo }
      assertEquals(applicationId, application.id)
      assertEquals(ApplicationStatus.RUNNING, application.status)
      // The running application has no end time: its cell is blank even after the column's renderer drew a date.
      onEdt {
        // Picks the one column of row 0 that is drawn by a UnixtimeRenderer and holds null, which
        // is the running application's end time; single fails if there are none or several.
        val end = (0 until applications.columnCount).single { applications.getCellRenderer(0, it) is UnixtimeRenderer && applications.getValueAt(0, it) == null }
        val renderer = applications.getCellRenderer(0, end)
        // Drawing the start time first leaves a date in the shared renderer component, so
        // prepareRenderer for the null cell must clear that text rather than keep the earlier
        // date.
        renderer.getTableCellRendererComponent(applications, application.startTime, false, false, 0, end)
        assertEquals("", (applications.prepareRenderer(renderer, 0, end) as JLabel).text)
      }

      onEdt { page.focusOnApplication(applicationId) }
      val jobs = rowsOf(page, JobData::class)
      assertTrue(onEdt { jobs.rowCount } >= 4)
      val stages = rowsOf(page, StageData::class)
      rowsOf(page, ExecutorSummary::class)
      val storage = rowsOf(page, RDDStorageInfo::class)
      // The stored RDD must be listed under the name "squares".
      assertEquals("squares", onEdt { (storage.tableModel.getInfoAt(0) as RDDStorageInfo).name })
      rowsOf(page, SqlInfo::class)

      // Selecting the first stage is what loads the task table, so the wait for tasks comes after
      // it.
      onEdt { stages.selectionModel.setSelectionInterval(0, 0) }
      rowsOf(page, TaskData::class)

      waitFor("the environment's Spark properties") {
        tables(page.component).any { table ->
          table.model is ListTableModel<*> && (0 until table.rowCount).any { table.getValueAt(it, 1) == "bdt-spark-server" }
        }
      }
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  @Test
  fun unreachableServerShowsItsErrorInPlaceOfTheTabs() {
    // A 500 ms update interval lets the failed load surface quickly; the finally block sets the
    // interval back to 30_000 for the other tests.
    BasicTableViewSettings.getInstance().dataUpdateIntervalMillis = 500
    val project = HostProjects.openProject(Files.createTempDirectory("spark-down"))
    val closedPort = freePort()
    val conn = connection("http://127.0.0.1:$closedPort")
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(SparkMonitoringToolWindowController.TOOL_WINDOW_ID)!!
      // Showing the window creates its content without a double click, so the first content holds
      // the page of the only registered connection.
      onEdt { toolWindow.show() }
      val page = onEdt { toolWindow.contentManager.contents.first().getUserData(MonitoringToolWindowController.PAGE_CONTROLLER_ID) }
        as ApplicationPageController
      waitFor("the error panel") { components(page.component).any { it is ErrorPanel } }
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
      BasicTableViewSettings.getInstance().dataUpdateIntervalMillis = 30_000
    }
  }

  @Test
  fun statusAndDateFiltersNarrowTheApplications() {
    val project = HostProjects.openProject(Files.createTempDirectory("spark-filters"))
    val conn = connection()
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(SparkMonitoringToolWindowController.TOOL_WINDOW_ID)!!
      onEdt { toolWindow.show() }
      val page = onEdt { toolWindow.contentManager.contents.first().getUserData(MonitoringToolWindowController.PAGE_CONTROLLER_ID) }
        as ApplicationPageController
      val dataManager = SparkDataManager.getInstance(conn.innerId, project)!!
      val applications = dataManager.applications
      fun listed() = applications.entries.map { it.id }
      // After each filter change, reloads the applications model asynchronously and waits until
      // the listed ids satisfy the condition.
      fun reloadAndWait(what: String, condition: (List<String>) -> Boolean) {
        dataManager.autoUpdaterManager.reloadAsync(applications)
        waitFor(what) { condition(listed()) }
      }
      waitFor("the application") { listed() == listOf(applicationId) }

      // Only one application exists and it is running, so a COMPLETE filter must empty the list
      // and a RUNNING filter must bring it back.
      applications.filters.setFilter(DataModelFilter(PresentableApplicationInfo.STATES_FILTER, ApplicationStatus.COMPLETE.name))
      reloadAndWait("no completed application") { it.isEmpty() }
      applications.filters.setFilter(DataModelFilter(PresentableApplicationInfo.STATES_FILTER, ApplicationStatus.RUNNING.name))
      reloadAndWait("the running application") { it == listOf(applicationId) }

      // A begin date 3_600_000 ms (one hour) after now excludes an application that has already
      // started.
      applications.filters.setFilter(DataModelFilter(PresentableApplicationInfo.STARTED_BEGIN_FILTER, System.currentTimeMillis() + 3_600_000))
      reloadAndWait("no application started in the next hour") { it.isEmpty() }
      // The "Started" popup of the page's toolbar sets the begin date and reloads.
      val started = onEdt {
        generateSequence(listOf<Component>(page.component)) { level -> level.flatMap { (it as? Container)?.components?.toList() ?: emptyList() }.ifEmpty { null } }
          .flatten().filterIsInstance<DateFilterPopupComponent>().first()
      }
      // Choosing LAST_HOUR replaces the future begin date; no explicit reload is requested here
      // before the wait.
      onEdt { started.select(DateFilterType.LAST_HOUR) }
      waitFor("the application started in the last hour") { listed() == listOf(applicationId) }
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }
}

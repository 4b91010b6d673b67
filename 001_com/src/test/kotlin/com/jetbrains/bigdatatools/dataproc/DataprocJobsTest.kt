/*
 * Drives the Dataproc plug-in end to end against a local DataprocServer that is started once per
 * class. The server holds project bdt-project and a running cluster named analytics with two
 * workers. Connections come from the registered connection factory, which lists the Dataproc group
 * only while the bdt.internal.features property is true, so connection() sets that property and
 * the first test clears it. The first test checks connection-test outcomes for the right project,
 * a wrong project and a closed port. The second opens the tool window, polls its tables for
 * cluster, VM and web-interface rows, submits Spark and Hive jobs and checks what the server
 * received. It then terminates the cluster and expects further submissions to be refused.
 */
package com.jetbrains.bigdatatools.dataproc

import com.jetbrains.bigdatatools.common.rfs.components
import com.google.cloud.dataproc.v1.ClusterStatus
import com.google.cloud.dataproc.v1.JobStatus
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.monitoring.table.model.DataTableModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.dataproc.dependend.drivers.DataprocDriversProvider
import com.jetbrains.bigdatatools.dataproc.model.DataprocClusterInfo
import com.jetbrains.bigdatatools.dataproc.model.DataprocVmInstanceInfo
import com.jetbrains.bigdatatools.dataproc.model.DataprocWebInterfaceInfo
import com.jetbrains.bigdatatools.dataproc.settings.DataprocConnectionData
import com.jetbrains.bigdatatools.dataproc.settings.DataprocConnectionGroup
import com.jetbrains.bigdatatools.dataproc.settings.DataprocConnectionTesting
import com.jetbrains.bigdatatools.dataproc.settings.DataprocSettingsCustomizer
import com.jetbrains.bigdatatools.dataproc.submit.DataprocHiveJobConfBlock
import com.jetbrains.bigdatatools.dataproc.submit.DataprocSparkJobConfBlock
import com.jetbrains.bigdatatools.dataproc.toolwindow.DataprocToolWindowController
import com.jetbrains.bigdatatools.dataproc.toolwindow.controllers.DataprocClusterListController
import com.jetbrains.bigdatatools.dataproc.ui.component.DataprocFileSelector
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthType
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.dataproc.DataprocServer
import java.awt.Component
import java.net.ServerSocket
import java.nio.file.Files
import javax.swing.JTable
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DataprocJobsTest {
  private lateinit var server: DataprocServer
  /**
   * Opened on first access inside a test, which is after startServer, and then reused by both
   * tests.
   */
  private val project by lazy { HostProjects.openProject(Files.createTempDirectory("dataproc-project")) }

  @BeforeAll
  fun startServer() {
    // Port 0 lets the server choose a free port, which connection() reads back through
    // server.port(). The wrong-project case expects a permission error for any project id other
    // than this one.
    server = DataprocServer.start(0, "bdt-project")
    // The region matches connection(), and the worker count and the single web interface are what
    // the second test's waits compare against.
    server.createCluster("bdt-project", "europe-west1", "analytics", 2, mapOf("Spark History Server" to "http://127.0.0.1:18080/"))
  }

  @AfterAll
  fun stopServer() {
    server.close()
    // Removes the flag that connection() sets, so it does not outlive this class in the same JVM.
    System.clearProperty("bdt.internal.features")
  }

  /** A connection of the Dataproc group that plugin.xml registers (an internal feature), on the stand-in's endpoint. */
  private fun connection(projectId: String = "bdt-project", endpoint: String = "http://127.0.0.1:${server.port()}"): DataprocConnectionData {
    // The lookup below only finds the Dataproc factory while this property is true, so it must be
    // set first. single fails if no factory, or more than one, has the id.
    System.setProperty("bdt.internal.features", "true")
    return (ConnectionSettingProviderEP.getConnectionFactories().single { it.id == DataprocConnectionGroup.ID }.createBlankData()
      as DataprocConnectionData).apply {
      name = "test dataproc"
      region = "europe-west1"
      authType = GcloudAuthType.ANON.id
      this.projectId = projectId
      this.endpoint = endpoint
    }
  }

  /**
   * Builds the settings page on the EDT, because it creates Swing components, then runs its
   * connection check and returns the last status the callback reported. A failed check surfaces as
   * a thrown exception, which the first test catches with assertFailsWith. If the callback was
   * never called, status!! throws. The disposable is freed in finally even when the check throws.
   */
  private fun test(conn: DataprocConnectionData): ConnectionStatus {
    var status: ConnectionStatus? = null
    val disposable = Disposer.newDisposable()
    try {
      val page = onEdt { DataprocSettingsCustomizer(project, conn, disposable) }
      DataprocConnectionTesting(project, page).checkConnection(conn, { _, s -> status = s }, disposable)
    }
    finally {
      Disposer.dispose(disposable)
    }
    return status!!
  }

  /**
   * invokeAndWait would wrap a failure from body in its own exception; runCatching keeps the
   * original, and getOrThrow rethrows it on the calling thread. invokeAndWait throws if it is
   * called from the event thread itself, so this helper is only for test threads.
   */
  private fun <T> onEdt(body: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(body) }
    return result!!.getOrThrow()
  }

  /** Waits for the condition; [reload] asks for the data again meanwhile (the tool window reloads every 30 s). */
  private fun waitFor(what: String, reload: () -> Unit = {}, condition: () -> Boolean) {
    // Gives up after one minute. The condition runs on the EDT because it reads Swing models, and
    // each miss calls reload and then sleeps 300 ms, so there are roughly 200 rounds at most.
    val deadline = System.currentTimeMillis() + 60_000
    while (!onEdt(condition)) {
      if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out waiting for $what")
      reload()
      Thread.sleep(300)
    }
  }

  /**
   * Searches every JTable under page whose model is a DataTableModel and maps each model row to
   * its info object. Only objects of type T are kept, so tables of other kinds contribute nothing
   * and one call can search a page holding several tables. T is reified so the as? check works at
   * run time.
   */
  private inline fun <reified T> rows(page: Component): List<T> =
    components(page).filterIsInstance<JTable>().mapNotNull { it.model as? DataTableModel<*> }
      .flatMap { model -> (0 until model.rowCount).mapNotNull { model.getInfoAt(it) as? T } }

  @Test
  fun theGroupIsInternalAndTestConnectionReachesTheProjectOnlyAtTheEndpoint() {
    // With the property cleared, the factory list must not contain the group; connection() below
    // sets the property again.
    System.clearProperty("bdt.internal.features")
    assertTrue(ConnectionSettingProviderEP.getConnectionFactories().none { it.id == DataprocConnectionGroup.ID })

    assertIs<ConnectionSuccessful>(test(connection()))
    val wrongProject = assertFailsWith<Exception> { test(connection(projectId = "other-project")) }
    assertTrue("Permission denied on project other-project" in wrongProject.message.orEmpty(), wrongProject.message)
    // The socket is closed at once by use, which leaves a port that nothing was listening on a
    // moment ago.
    val closedPort = ServerSocket(0).use { it.localPort }
    val wrongEndpoint = assertFailsWith<Exception> { test(connection(endpoint = "http://127.0.0.1:$closedPort")) }
    // The UNAVAILABLE status may sit in the exception or in its cause, so both texts are searched.
    assertTrue("UNAVAILABLE" in wrongEndpoint.toString() + wrongEndpoint.cause, wrongEndpoint.toString())
  }

  @Test
  fun toolWindowShowsTheClusterItsPagesAndItsStateChangeAndJobBlocksSubmitJobs() {
    val conn = connection()
    // Removed again in finally, so the connection does not leak into later tests.
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(DataprocToolWindowController.TOOL_WINDOW_ID)!!
      assertTrue(toolWindow.isAvailable)
      // focusOn selects this connection's page, whose content carries the page controller under
      // PAGE_CONTROLLER_ID.
      onEdt { DataprocToolWindowController.getInstance(project)!!.focusOn(conn.innerId) }
      val content = onEdt { toolWindow.contentManager.selectedContent!! }
      val page = content.component
      val listController = content.getUserData(MonitoringToolWindowController.PAGE_CONTROLLER_ID) as DataprocClusterListController
      val dataManager = listController.dataManager
      // Asks the auto-updater to reload the cluster model now, so the waits below don't depend on
      // the periodic refresh.
      val reload = { dataManager.autoUpdaterManager.reloadAsync(dataManager.clusterModel) }
      waitFor("the running cluster", reload) { rows<DataprocClusterInfo>(page).any { it.name == "analytics" && it.state == ClusterStatus.State.RUNNING } }

      // Selects the first row of the first data table, which is the cluster list. The next two
      // waits expect the cluster's VM instances and web interfaces to appear after this selection.
      onEdt { components(page).filterIsInstance<JTable>().first { it.model is DataTableModel<*> }.setRowSelectionInterval(0, 0) }
      // One master and two workers, matching the worker count of 2 passed to createCluster.
      waitFor("the VM instances") { rows<DataprocVmInstanceInfo>(page).map { it.id } == listOf("analytics-m", "analytics-w-0", "analytics-w-1") }
      waitFor("the web interfaces") { rows<DataprocWebInterfaceInfo>(page).singleOrNull()?.url == "http://127.0.0.1:18080/" }

      // Kept in a variable so the file selector can be found inside it after initMainComponent has
      // filled it.
      val sparkPanel = MigPanel()
      val spark = onEdt {
        DataprocSparkJobConfBlock(project, dataManager, DataprocDriversProvider(project)).apply { initMainComponent(sparkPanel) }
      }
      onEdt { components(sparkPanel).filterIsInstance<DataprocFileSelector>().single().pathField.text = "gs://jobs/wordcount.jar" }
      // submitJob returns the job as it was created, still PENDING. The server's own record is
      // then checked for the jar URI typed into the selector.
      val submitted = dataManager.submitJob("analytics", spark)
      assertEquals(JobStatus.State.PENDING, submitted.status.state)
      assertEquals("gs://jobs/wordcount.jar", server.jobs().single { it.reference.jobId == submitted.reference.jobId }.sparkJob.mainJarFileUri)
      // Read straight from the server, so no reload is needed while the job moves on to DONE.
      waitFor("the Spark job to finish") { server.jobs().single { it.reference.jobId == submitted.reference.jobId }.status.state == JobStatus.State.DONE }

      val hive = onEdt {
        DataprocHiveJobConfBlock(project, dataManager, DataprocDriversProvider(project)).apply {
          initMainComponent(MigPanel())
          queryText.text = "SELECT 1"
        }
      }
      // The query typed into queryText must reach the server as the only entry of the Hive job's
      // query list.
      val hiveJob = dataManager.submitJob("analytics", hive)
      assertEquals(listOf("SELECT 1"), server.jobs().single { it.reference.jobId == hiveJob.reference.jobId }.hiveJob.queryList.queriesList)

      // Terminates by the id of the single cluster row, then reloads until that row reports
      // STOPPED.
      dataManager.terminateCluster(rows<DataprocClusterInfo>(page).single().id)
      waitFor("the stopped cluster", reload) { rows<DataprocClusterInfo>(page).single().state == ClusterStatus.State.STOPPED }
      // The same Hive block is reused; on a stopped cluster the submission must fail with a
      // message containing "not running".
      val refused = assertFailsWith<Exception> { dataManager.submitJob("analytics", hive) }
      assertTrue("not running" in refused.message.orEmpty(), refused.message)
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }
}

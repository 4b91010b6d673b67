/*
 * End-to-end tests of the Databricks plug-in, run against a local DatabricksServer that starts
 * once for the whole class and is shared by every test. Most tests go through withPage, which
 * registers a connection, waits for its driver, focuses its page in the monitoring tool window and
 * removes the connection afterwards; runningCluster builds on that page to get a cluster shown as
 * RUNNING. Swing and editor work is funnelled through onEdt, and waitFor polls a condition on the
 * EDT until it holds. The remaining tests drive dialogs, the .dbc converter and cell-language
 * resolution directly, without a connection page.
 */
package com.jetbrains.bigdatatools.databricks

import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.rfs.components
import com.intellij.openapi.actionSystem.impl.ActionButton
import javax.swing.JFrame
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.MenuSelectionManager
import com.intellij.bigdatatools.notebooks.core.api.psi.PsiSource
import com.intellij.bigdatatools.notebooks.core.impl.editor.NotebookEditorUtils
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.ZeppelinMarkerResolver
import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.bigdatatools.databricks.note.controllers.DatabricksInterpreterResolveContributor
import com.jetbrains.python.PythonLanguage
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.jetbrains.plugins.scala.ScalaLanguage
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.visualization.inlays.NotebookInlayComponent
import com.intellij.bigdatatools.visualization.inlays.pages.InlayTextPage
import com.intellij.bigdatatools.zeppelin.dependency.collector.user.ZeppelinUserDependenciesStorage
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibrary
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibraryType
import com.intellij.bigdatatools.zeppelin.dependency.module.ZeppelinModuleUtils
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.inote.file.INoteFileType
import com.intellij.bigdatatools.zeppelin.models.interpreter.ZepDependency
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileType
import com.intellij.bigdatatools.zeppelin.models.notebook.ParagraphStatus
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCellBuilder
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebookBuilder
import com.intellij.credentialStore.Credentials
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.rfs.view.FileTypeViewerManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.Messages
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.components.fields.IntegerField
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.stubhost.HostProjects
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.databricks.client.DatabricksClient
import com.jetbrains.bigdatatools.databricks.converter.DbcToZeppelinConverter
import com.jetbrains.bigdatatools.databricks.model.ClusterInfo
import com.jetbrains.bigdatatools.databricks.model.ClusterInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.ClusterState
import com.jetbrains.bigdatatools.databricks.model.DbExecutionStatus
import com.jetbrains.bigdatatools.databricks.model.DbExportFormat
import com.jetbrains.bigdatatools.databricks.model.DbNoteLanguage
import com.jetbrains.bigdatatools.databricks.model.JobEmailNotifications
import com.jetbrains.bigdatatools.databricks.model.JobInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.JobRunInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.JobSettings
import com.jetbrains.bigdatatools.databricks.model.Library
import com.jetbrains.bigdatatools.databricks.model.MavenLibrary
import com.jetbrains.bigdatatools.databricks.model.NewCluster
import com.jetbrains.bigdatatools.databricks.model.NotebookTask
import com.jetbrains.bigdatatools.databricks.model.ObjectImportInfo
import com.jetbrains.bigdatatools.databricks.model.RunParameters
import com.jetbrains.bigdatatools.databricks.note.executor.DbFileUtils
import com.jetbrains.bigdatatools.databricks.note.executor.DbNoteMapper
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.settings.DatabricksConnectionTesting
import com.jetbrains.bigdatatools.databricks.settings.DatabricksSettingsCustomizer
import com.jetbrains.bigdatatools.databricks.settings.DatabricksSettingsIds
import com.jetbrains.bigdatatools.databricks.toolwindow.DatabricksMonitoringToolWindowController
import com.jetbrains.bigdatatools.databricks.toolwindow.controllers.ConnectionPageController
import com.jetbrains.bigdatatools.databricks.toolwindow.dialog.CreateJobDialog
import com.jetbrains.bigdatatools.databricks.toolwindow.dialog.JobTaskType
import com.jetbrains.bigdatatools.databricks.ui.dialog.cluster.ClusterSettingsDialog
import com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.JobConfigurationDialog
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.databricks.DatabricksServer
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.nio.file.Files
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DatabricksTest {
  /**
   * Set in startServer and stopped in stopServer. Because the server outlives each test, clusters,
   * jobs and workspace objects created by one test are still there in the next.
   */
  private lateinit var server: DatabricksServer
  /**
   * Filled in by startServer; connection() builds its uri from it, so connection() only works
   * after startServer has run.
   */
  private var port = 0
  /**
   * Opened on first use in a fresh temporary directory; every test then shares the same project.
   */
  private val project by lazy { HostProjects.openProject(Files.createTempDirectory("databricks-project")) }

  /**
   * Runs before any test. The property is set before the first connection is built, so the
   * internal Databricks settings are available to every test.
   */
  @BeforeAll
  fun startServer() {
    // The Databricks connection settings are an internal feature of the plug-in.
    System.setProperty("bdt.internal.features", "true")
    // Binding port 0 makes the OS choose a free port. The socket is closed by use, which leaves
    // the port free for the server to bind.
    port = ServerSocket(0).use { it.localPort }
    // The server gets its own temporary data directory and accepts only TOKEN; the first test
    // expects any other token to be rejected with a 403.
    server = DatabricksServer.start(port, Files.createTempDirectory("databricks-server").toFile(), TOKEN)
  }

  /**
   * Shuts the shared server down after the last test.
   */
  @AfterAll
  fun stopServer() = server.stop()

  /** A connection of the Databricks group that plugin.xml registers. */
  private fun connection(token: String = TOKEN) =
    (ConnectionSettingProviderEP.getConnectionFactories().single { it.id == DatabricksSettingsIds.GROUP_ID }.createBlankData()
      as DatabricksConnectionData).apply {
      // The name shows in the tool window; tests find the connection by innerId, not by this name.
      name = "test databricks"
      // Plain HTTP on the loopback address, at the port picked in startServer.
      uri = "http://127.0.0.1:$port"
      // The token goes in the password slot with no user, stored under TOKEN_CREDENTIALS.
      setCredentials(Credentials(null, token), DatabricksConnectionData.TOKEN_CREDENTIALS)
    }

  /**
   * Runs the settings panel's connection check and returns the status it reports. The status is
   * read as soon as checkConnection returns, so the callback must have fired by then.
   */
  private fun test(conn: DatabricksConnectionData): ConnectionStatus {
    var status: ConnectionStatus? = null
    // Owns the customizer and the check, and is disposed before returning so no listeners outlive
    // a single check.
    val disposable = Disposer.newDisposable()
    // The customizer is a settings UI component, so it is built on the EDT.
    val customizer = onEdt { DatabricksSettingsCustomizer(project, conn, disposable) }
    DatabricksConnectionTesting(project, customizer).checkConnection(conn, { _, s -> status = s }, disposable)
    Disposer.dispose(disposable)
    return status!!
  }

  /**
   * Runs body on the EDT and blocks until it finishes. Wrapping it in runCatching carries both the
   * value and any exception back to the caller, so a failed assertion or a cast on the EDT fails
   * the test thread. Swing's invokeAndWait refuses calls made from the EDT itself, so this must be
   * called from the test thread.
   */
  private fun <T> onEdt(body: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(body) }
    return result!!.getOrThrow()
  }

  /**
   * Delegates to the shared waitFor with the values 60_000 and 100, and runs each check through
   * onEdt so the condition can read Swing components and notebook models.
   */
  private fun waitFor(what: String, condition: () -> Boolean) = waitFor(what, 60_000, 100) { onEdt(condition) }

  /** The items of the page's tables of the kind (hidden tabs included). */
  private fun <T> rows(page: ConnectionPageController, kind: Class<T>): List<T> =
    components(page.component).filterIsInstance<DataTable<*>>().flatMap { table ->
      (0 until table.tableModel.rowCount).mapNotNull { table.tableModel.getInfoAt(it) }.filterIsInstance(kind)
    }

  /** Adds the connection, opens its page in the Databricks tool window and runs the body; removes it afterwards. */
  private fun withPage(body: (DatabricksDriver, ConnectionPageController) -> Unit) {
    // A new connection object for each call, so its innerId differs from test to test.
    val conn = connection()
    // Adding the connection leads to its driver being created; the code does not get the driver
    // back from this call, so the next line polls DriverManager for it.
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    try {
      // Polls until the driver registered for this connection is a DatabricksDriver; the cast on
      // the next line relies on it.
      waitFor("the driver") { DriverManager.getDriverById(project, conn.innerId) is DatabricksDriver }
      val driver = DriverManager.getDriverById(project, conn.innerId) as DatabricksDriver
      // The tool window must already be registered; the !! fails the test at once if it is not.
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(DatabricksMonitoringToolWindowController.TOOL_WINDOW_ID)!!
      // Focusing the connection makes its page the selected content, which the next step reads.
      onEdt { DatabricksMonitoringToolWindowController.getInstance(project)!!.focusOn(conn.innerId) }
      // The page controller is kept in the selected content's user data; the cast fails if the
      // selected content is not a Databricks connection page.
      val page = onEdt {
        toolWindow.contentManager.selectedContent!!.getUserData(MonitoringToolWindowController.PAGE_CONTROLLER_ID)
      } as ConnectionPageController
      // Body exceptions propagate; the finally block still removes the connection.
      body(driver, page)
    }
    finally {
      // Removing the connection in finally keeps a failed test from leaving a registered
      // connection for later tests.
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  /**
   * Creates a single-worker cluster on the server and waits until the page's cluster table shows
   * it as RUNNING. Each test passes its own name, and since the server is shared, distinct names
   * keep the lookup by name unambiguous.
   */
  private fun runningCluster(driver: DatabricksDriver, page: ConnectionPageController, name: String): ClusterInfoPresentable {
    // The cluster starts out not RUNNING, so the table alone is not enough and the loop below
    // polls it.
    driver.dataManager.createCluster(ClusterInfo(clusterName = name, sparkVersion = "13.3.x-scala2.12", numWorkers = 1))
    waitFor("cluster $name running in the table") {
      // Each poll asks for a reload of the all-purpose clusters model, then checks what the page's
      // tables currently hold.
      driver.dataManager.autoUpdaterManager.reloadAsync(driver.dataManager.getAllPurposeClustersModel())
      rows(page, ClusterInfoPresentable::class.java).any { it.name == name && it.state == ClusterState.RUNNING }
    }
    // Read after the wait, so the returned row carries the cluster's id and RUNNING state.
    return rows(page, ClusterInfoPresentable::class.java).first { it.name == name }
  }

  /**
   * Checks one valid and one invalid token against the same server.
   */
  @Test
  fun testConnectionWithTheTokenAndWithAWrongOne() {
    // The default connection carries TOKEN, which the server accepts.
    assertIs<ConnectionSuccessful>(test(connection()))
    // A token the server does not know must yield ConnectionError, not an exception from test().
    val error = assertIs<ConnectionError>(test(connection("wrong-token")))
    // Walks the cause chain starting at error.error and joins every non-null message. The status
    // code and the server's text can sit at different levels of the chain, and this lets one check
    // find both.
    val message = generateSequence(error.error) { it.cause }.mapNotNull { it.message }.joinToString(" ")
    // The joined message is passed as the failure text so a mismatch shows what was actually
    // reported.
    assertTrue("403" in message && "Invalid access token" in message, message)
  }

  /**
   * A cluster that reaches RUNNING is stopped through the data manager, and the table must then
   * show it as TERMINATED.
   */
  @Test
  fun clusterGoesToRunningInTheTableAndIsTerminated() = withPage { driver, page ->
    val cluster = runningCluster(driver, page, "table cluster")
    // The stop request is issued with the presentable row that runningCluster returned.
    driver.dataManager.stopCluster(cluster)
    // Matches by id rather than by name, because only the id identifies this cluster across
    // reloads.
    waitFor("the cluster terminated") {
      driver.dataManager.autoUpdaterManager.reloadAsync(driver.dataManager.getAllPurposeClustersModel())
      // The cluster stays listed after termination; only its state changes.
      rows(page, ClusterInfoPresentable::class.java).any { it.id == cluster.id && it.state == ClusterState.TERMINATED }
    }
  }

  /**
   * Covers creating a job on a notebook, the edit dialog, one successful run with a notebook
   * parameter, then editing the job to a failing notebook and checking that the failed run is
   * listed with its message.
   */
  @Test
  fun jobRunsItsNotebookAndTheRunIsListed() = withPage { driver, page ->
    val cluster = runningCluster(driver, page, "job cluster")
    // Two commands split by the COMMAND separator line. The escaped dollar keeps Kotlin from
    // substituting a template value, so the shell command sees the literal $GREETING, which the
    // run supplies through notebookParams.
    val source = "print('hello from the job')\n\n# COMMAND ----------\n\n%sh echo \"param=\$GREETING\""
    // workspaceImport takes the content Base64-encoded, in SOURCE format with Python as the
    // notebook language.
    driver.dataManager.client.workspaceImport(ObjectImportInfo(Base64.getEncoder().encodeToString(source.toByteArray()), "/Shared/job-note",
                                                               DbExportFormat.SOURCE, DbNoteLanguage.PYTHON))
    // Alert settings are passed to createJob and read back through the edit dialog below.
    val alerts = JobEmailNotifications(onStart = listOf("a@x"), onFailure = listOf("a@x", "b@x"), noAlertForSkippedRuns = true)
    // The job runs on the existing cluster rather than a new one.
    driver.dataManager.createJob(JobSettings(existingClusterId = cluster.id, notebookTask = NotebookTask("/Shared/job-note"), name = "note job",
                                             emailNotifications = alerts))
    // The jobs model is reloaded on every poll until the new job appears in the page's table.
    waitFor("the job in the table") {
      driver.dataManager.autoUpdaterManager.reloadAsync(driver.dataManager.jobsPresentableModel)
      rows(page, JobInfoPresentable::class.java).any { it.name == "note job" }
    }
    // The row provides jobId, which getJob, runJob and getJobRunsModel all use.
    val job = rows(page, JobInfoPresentable::class.java).first { it.name == "note job" }
    // Edit Job opens its dialog on the job's existing cluster and alerts
    val edit = onEdt { JobConfigurationDialog(project, driver, driver.dataManager.getJob(job.jobId)!!.settings) }
    // The dialog's value is read and the dialog cancelled in the same EDT block, so it never stays
    // open.
    assertEquals(cluster.id to alerts, onEdt { edit.value.let { it.existingClusterId to it.emailNotifications }.also { edit.doCancelAction() } })
    // GREETING is passed as a notebook parameter, the value the second command echoes.
    driver.dataManager.runJob(RunParameters(job_id = job.jobId, notebookParams = mapOf("GREETING" to "hi")))
    // The runs model of this job, reloaded on each poll below.
    val runs = driver.dataManager.getJobRunsModel(job.jobId)
    waitFor("the run succeeded") {
      driver.dataManager.autoUpdaterManager.reloadAsync(runs)
      // Run status is compared as a string, "SUCCESS" here and "FAILED" later.
      runs.entries.any { it.status == "SUCCESS" }
    }
    // After the first run, the model holds exactly one entry.
    assertEquals(1, runs.entries.size)

    // Raising SystemExit with a message makes the notebook fail; the run's state message must
    // carry that text.
    val failing = "raise SystemExit('no such table')"
    driver.dataManager.client.workspaceImport(ObjectImportInfo(Base64.getEncoder().encodeToString(failing.toByteArray()), "/Shared/bad-note",
                                                               DbExportFormat.SOURCE, DbNoteLanguage.PYTHON))
    // The new settings drop the email alerts and point the task at the failing notebook.
    driver.dataManager.editJob(job.jobId, JobSettings(existingClusterId = cluster.id, notebookTask = NotebookTask("/Shared/bad-note"),
                                                      name = "note job"))
    // Waits for the edit to reach the server before running, so the second run uses the new
    // notebook path.
    waitFor("the edited job") { driver.dataManager.getJob(job.jobId)?.settings?.notebookTask?.notebookPath == "/Shared/bad-note" }
    // No notebook parameters this time.
    driver.dataManager.runJob(RunParameters(job_id = job.jobId))
    waitFor("the second run failed") {
      driver.dataManager.autoUpdaterManager.reloadAsync(runs)
      // Waits for a failed run whose state message contains the text raised in the notebook.
      runs.entries.any { it.status == "FAILED" && "no such table" in it.stateMessage }
    }
    // Requires two distinct runs with the first entry FAILED, so the list is expected with the
    // newest run first.
    assertTrue(runs.entries.first().runId != runs.entries.last().runId && runs.entries.first().status == "FAILED", runs.entries.toString())
  }

  /**
   * Uses the client's execution-context API directly: create a context, run commands and poll
   * their status, then destroy the context and check that using it again fails.
   */
  @Test
  fun commandsRunInAContextOnTheCluster() = withPage { driver, page ->
    val cluster = runningCluster(driver, page, "command cluster")
    val client = driver.dataManager.client
    // One Python context on the cluster; both commands below run in it.
    val context = client.createExecutionContext(DbNoteLanguage.PYTHON.code, cluster.id)
    // Submits the text and polls its status every 100 ms until isCompleted holds, then returns the
    // last status. There is no upper bound on the loop.
    fun run(language: DbNoteLanguage, text: String) = client.executeCommand(cluster.id, context, language.code, text).let { id ->
      var info = client.getCommandStatus(id, context, cluster.id)
      while (!info.status.isCompleted) {
        Thread.sleep(100)
        info = client.getCommandStatus(id, context, cluster.id)
      }
      info
    }
    val printed = run(DbNoteLanguage.PYTHON, "print(6 * 7)")
    assertEquals(DbExecutionStatus.Finished, printed.status)
    // The printed text keeps its trailing newline, so 6 * 7 comes back as "42\n".
    assertEquals("42\n", printed.results?.data)
    // Division by zero ends the command with status Error instead of throwing from the client.
    val failed = run(DbNoteLanguage.PYTHON, "1 / 0")
    assertEquals(DbExecutionStatus.Error, failed.status)
    // The error's cause text carries the Python exception name; orEmpty keeps a null cause from
    // throwing.
    assertTrue("ZeroDivisionError" in failed.results?.cause.orEmpty(), failed.toString())

    // Destroying the context means its status lookup below returns null rather than throwing.
    client.destroyExecutionContextStatus(context, cluster.id)
    // After the destroy, the OrNull lookup returns null.
    assertEquals(null, client.getExecutionContextStatusOrNull(context, cluster.id))
    // Running a command in the destroyed context makes the client throw; the exception is captured
    // so its response body can be checked.
    val error = runCatching { client.executeCommand(cluster.id, context, "python", "print(1)") }.exceptionOrNull()!!
    // parseExecutionError reads the REST error body, whose error field names the missing context.
    assertEquals("RESOURCE_DOES_NOT_EXIST: Context $context does not exist",
                 DatabricksClient.parseExecutionError((error as RestResponseException).data.contentString)?.error)
  }

  /**
   * Drives a Zeppelin notebook through the executor that the driver creates for an editor: a
   * failure without a cluster, two cell runs on the cluster, then an interpreter restart that
   * replaces the execution context.
   */
  @Test
  fun noteCellsRunOnTheClusterThroughTheDriversExecutor() = withPage { driver, page ->
    val cluster = runningCluster(driver, page, "note cluster")
    // The notebook starts with no cells; the two cells are added in order just below.
    val note = ZeppelinNotebookBuilder.createNotebook("db note", "db-note", listOf())
    // The %python marker line selects the language; the rest of the text is the code.
    val printing = ZeppelinCellBuilder.createFromText(note, "%python\nprint(6 * 7)", "printing")
    val failing = ZeppelinCellBuilder.createFromText(note, "%python\n1 / 0", "failing")
    note.addCell(0, printing)
    note.addCell(1, failing)
    // A NotebookVirtualFile wrapping the in-memory note, with a light file named like a Zeppelin
    // note.
    val file = NotebookVirtualFile("db note", note, LightVirtualFile("db-note.zpln"), ZeppelinFileType)
    val editor = onEdt { ZeppelinEditor(project, file, null) }
    // The executor is built for this editor and disposed with it in finally.
    val executor = driver.createExecutor(editor)
    // The context id is stored on the note and read through DbNoteMapper's extension property.
    fun contextId() = with(DbNoteMapper) { note.executionContextId }
    // Joins the data field of every output entry of the cell.
    fun outputOf(cell: com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell) =
      cell.output.joinToString("") { it["data"].asString }
    try {
      // A note with no language set reports SCALA as its Databricks default.
      assertEquals(DbNoteLanguage.SCALA, with(DbNoteMapper) { note.dbDefaultLanguage })
      // Before a cluster is set on the file, runCell throws IllegalStateException with this
      // message.
      assertEquals("Cluster is not selected", assertFailsWith<IllegalStateException> { executor.runCell(printing) }.message)

      // The executor takes the cluster from the file, so it has to be set on the file before
      // runCell.
      DbFileUtils.setClusterId(file, cluster.id)
      // runCell returns before the result arrives; waitFor below watches resultCode.
      executor.runCell(printing)
      executor.runCell(failing)
      waitFor("the cells' results") { printing.resultCode == "SUCCESS" && failing.resultCode == "ERROR" }
      // A successful cell ends FINISHED and keeps the printed text with its trailing newline.
      assertEquals(ParagraphStatus.FINISHED to "42\n", printing.status to outputOf(printing))
      assertEquals(ParagraphStatus.ERROR, failing.status)
      // The error's output carries the Python exception name.
      assertTrue("ZeroDivisionError" in outputOf(failing), outputOf(failing))

      // A restarted interpreter drops the context; the next run attaches a new one.
      val firstContext = contextId()!!
      // A restart clears the context id stored on the note.
      executor.restartInterpreter(printing)
      assertEquals(null, contextId())
      // Cell text is changed on the EDT.
      onEdt { printing.text = "%python\nprint('again')" }
      executor.runCell(printing)
      // The new output replaces the old one, so the check matches the whole text.
      waitFor("the cell run again") { outputOf(printing) == "again\n" }
      // A new context was attached, since the id differs from the one before the restart.
      assertNotEquals(firstContext, contextId())
    }
    finally {
      // The executor is disposed before the editor it was created for.
      onEdt {
        Disposer.dispose(executor)
        Disposer.dispose(editor)
      }
    }
  }

  /**
   * Opens a workspace notebook through the driver as a Zeppelin editor, picks the cluster and runs
   * cells with the toolbar's actions, shows an error inlay, then uses the context-restart entry
   * and checks that the cluster keeps running.
   */
  @Test
  fun workspaceNotebookOpenedFromTheDriverRunsItsCellOnTheCluster() = withPage { driver, page ->
    val cluster = runningCluster(driver, page, "editor cluster")
    // The source starts with the header line and has three commands; the assertion below expects
    // only the three command texts as cells.
    val source = "# Databricks notebook source\nprint(6 * 7)\n\n# COMMAND ----------\n\nprint('two')\n\n# COMMAND ----------\n\n1 / 0"
    driver.dataManager.client.workspaceImport(ObjectImportInfo(Base64.getEncoder().encodeToString(source.toByteArray()),
                                                               "/Shared/Answer", DbExportFormat.SOURCE, DbNoteLanguage.PYTHON, true))
    // The workspace path /Shared/Answer is reached under the Workspace root of the driver's file
    // tree.
    val fileInfo = driver.getFileStatus(driver.createRfsPath("Workspace/Shared/Answer"), true).resultOrThrow()!!
    // Opening the viewer is asynchronous, so the editor is then searched for among all open
    // editors.
    FileTypeViewerManager.getInstance(project).openViewer(fileInfo, true)
    var found: ZeppelinEditor? = null
    waitFor("the notebook in the notebook editor") {
      // Open editors may be wrapped by BdiDecoratableEditor; unwrap gives the inner editor to test
      // for ZeppelinEditor.
      found = FileEditorManager.getInstance(project).allEditors.firstNotNullOfOrNull { BdiDecoratableEditor.unwrap(it) as? ZeppelinEditor }
      found != null
    }
    // Safe to dereference, since the wait returned only once an editor was found.
    val editor = found!!
    // shown in a window of its own, where the box can open its popup
    val frame = onEdt { JFrame().apply { contentPane.add(editor.component); pack(); isVisible = true } }
    try {
      // The header line is not a cell, and separators are stripped from the cell texts.
      assertEquals(listOf("print(6 * 7)", "print('two')", "1 / 0"), editor.note.cells.map { it.text })
      // A command without a "%" line is in the notebook's language.
      assertEquals(PythonLanguage.INSTANCE, onEdt { sourceLanguages(editor.file)[0] })
      // the cluster chosen in the toolbar's box, the cell at the caret run by the toolbar's button
      fun button(text: String) = components(editor.component).filterIsInstance<ActionButton>().first { it.presentation.text == text }
      // Actions are found among the editor's component tree by their presentation text.
      val choose = onEdt { button("Choose cluster") }
      onEdt { choose.doClick() }
      // After the click, the first element of the menu selection path is the popup just opened;
      // its item labelled with the cluster's name is clicked.
      onEdt { (MenuSelectionManager.defaultManager().selectedPath[0] as JPopupMenu).components.filterIsInstance<JMenuItem>().single { it.text == "editor cluster" }.doClick() }
      // Choosing in the box stores the cluster id on the file.
      assertEquals(cluster.id, DbFileUtils.getClusterId(editor.file))
      // Moves the caret to the start of the cell's text and clicks Run Paragraph, which runs the
      // cell at the caret.
      fun runCell(index: Int) = onEdt {
        (editor.editor as EditorImpl).textArea.caretPosition = editor.note.cells[index].offset
        button("Run Paragraph").doClick()
      }
      // Runs the second cell only.
      runCell(1)
      val cells = editor.note.cells
      // the status and the output arrive one after the other
      waitFor("the cell's output") {
        // Status and output arrive separately, so both are checked in one condition.
        cells[1].status == ParagraphStatus.FINISHED && cells[1].output.joinToString("") { it["data"].asString } == "two\n"
      }
      // The first cell was not run, so it stays READY.
      assertEquals(ParagraphStatus.READY, cells[0].status)
      // a failing cell shows its error text below the text, as a Zeppelin cell does
      runCell(2)
      // Polls the inlay attached to the third cell for an error text page holding the exception
      // name.
      waitFor("the cell's error text") {
        (editor.inlaysManager.inlays[cells[2]] as? NotebookInlayComponent)?.pages.orEmpty().filterIsInstance<InlayTextPage>()
          .any { it.isError && "ZeroDivisionError" in it.textArea.text }
      }
      // the entry labelled as restarting the context drops the context and leaves the cluster running
      val context = with(DbNoteMapper) { editor.note.executionContextId }!!
      // Makes the confirmation dialog answer YES without showing itself; reset in finally so later
      // tests see real dialogs.
      Messages.testAnswers = java.util.function.Function { Messages.YES }
      try {
        // Reopens the box's popup to reach the restart entry.
        onEdt { choose.doClick() }
        // The entry is found by its label in the popup.
        onEdt { (MenuSelectionManager.defaultManager().selectedPath[0] as JPopupMenu).components.filterIsInstance<JMenuItem>().single { it.text == "Restart Execution Context" }.doClick() }
        // Polls the server until the note's context no longer exists.
        waitFor("the context destroyed") { driver.dataManager.client.getExecutionContextStatusOrNull(context, cluster.id) == null }
        // A cluster restart would be requested at once after the destroy; the server keeps a restarted cluster RESTARTING for 1.5 s.
        Thread.sleep(500)
      }
      finally {
        // Cleared even when the restart fails.
        Messages.testAnswers = null
      }
      // The cluster is still RUNNING, so the restart dropped only the context.
      assertEquals(ClusterState.RUNNING, driver.dataManager.client.getCluster(cluster.id).state)
    }
    finally {
      // The frame is disposed first, then every open file is closed so later tests start with no
      // editors.
      onEdt { frame.dispose() }
      // Closes every open file, including the viewer opened above.
      onEdt { FileEditorManager.getInstance(project).openFiles.forEach { FileEditorManager.getInstance(project).closeFile(it) } }
    }
  }

  /**
   * Checks that the cluster settings dialog keeps init scripts of both kinds and returns the JSON
   * typed on its JSON tab.
   */
  @Test
  fun clusterDialogKeepsInitScriptsAndGivesTheJsonTabsEdits() = withPage { driver, _ ->
    val json = """{"cluster_name":"scripts","init_scripts":[{"dbfs":{"destination":"dbfs:/a.sh"}},
      {"s3":{"destination":"s3://b/c.sh","region":"eu-west-1"}}]}"""
    // The JSON holds one dbfs and one s3 init script, and NewCluster parses both.
    assertEquals(2, BdtJson.fromJsonToClass(json, NewCluster::class.java).init_scripts.size)
    val info = BdtJson.fromJsonToClass(json, ClusterInfo::class.java)
    // EDITING mode fills the dialog from the given ClusterInfo.
    val dialog = onEdt { ClusterSettingsDialog(project, driver.dataManager, info, ClusterSettingsDialog.Mode.EDITING) }
    // The dialog's value gives back the same init scripts it received.
    assertEquals(info.initScripts, onEdt { dialog.value.initScripts })
    // confirmed on the JSON tab, the dialog gives the edited JSON
    val edited = onEdt {
      // Index 1 of the first tabbed pane is the JSON tab.
      components(dialog.contentPane).filterIsInstance<JBTabbedPane>().first().selectedIndex = 1
      // The JSON tab holds the single EditorTextField of the dialog.
      val text = components(dialog.contentPane).filterIsInstance<EditorTextField>().single()
      // Only the cluster name changes in the text; the init scripts stay as they were.
      text.text = text.text.replace("\"scripts\"", "\"renamed\"")
      // The value is read before cancelling, while the JSON tab is still selected.
      dialog.value.also { dialog.doCancelAction() }
    }
    // The renamed cluster keeps its init scripts.
    assertEquals("renamed" to info.initScripts, edited.clusterName to edited.initScripts)
  }

  /**
   * Needs no server: only the dialog's controls are set, and its value is read before cancelling.
   */
  @Test
  fun createJobDialogGivesTheChosenTaskAndConcurrentRuns() {
    val dialog = onEdt { CreateJobDialog(project) }
    val settings = onEdt {
      // The dialog has a single combo box, the task type.
      components(dialog.contentPane).filterIsInstance<ComboBox<*>>().single().selectedItem = JobTaskType.NOTEBOOK
      // The dialog's single integer field holds the maximum number of concurrent runs.
      components(dialog.contentPane).filterIsInstance<IntegerField>().single().value = 3
      dialog.getValue().also { dialog.doCancelAction() }
    }
    // Picking NOTEBOOK yields a default NotebookTask, compared by equality.
    assertEquals(NotebookTask() to 3, settings.notebookTask to settings.maxConcurrentRuns)
  }

  private fun sourceLanguages(file: NotebookVirtualFile) =
    NotebookEditorUtils.getPsiCells(project, file).map { PsiTreeUtil.getChildOfType(it, PsiSource::class.java)!!.language }

  /**
   * Without a marker line, a cell takes the Databricks default language of its note, and only for
   * notes tied to the connection whose contributor is registered; other notes keep the default
   * interpreter's language.
   */
  @Test
  fun cellsWithoutMarkerFollowTheNotebooksDefaultLanguageOfItsConnectionOnly() {
    // Referencing each INSTANCE loads the three language classes before any cell is parsed.
    ScalaLanguage.INSTANCE
    PythonLanguage.INSTANCE
    MarkdownLanguage.INSTANCE
    val note = ZeppelinNotebook("langs", "langs")
    // No marker line, so this cell follows the note's default language.
    note.addCell(0, ZeppelinCellBuilder.createFromText(note, "print(1)", "0"))
    // The %md marker selects Markdown whatever the default is.
    note.addCell(1, ZeppelinCellBuilder.createFromText(note, "%md\n# title", "1"))
    // The default is set before the editor opens.
    with(DbNoteMapper) { note.dbDefaultLanguage = DbNoteLanguage.PYTHON }
    val file = NotebookVirtualFile("langs", note, LightVirtualFile("langs.inote"), INoteFileType)
    // The config id ties the file to the connection name the contributor below is created for.
    ZeppelinFileUtil.setConfigId(file, "languages connection")
    val editor = onEdt { ZeppelinEditor(project, file, null) }
    // Disposed in finally; the last assertion checks that it no longer answers.
    val contributor = DatabricksInterpreterResolveContributor("languages connection", editor)
    try {
      // Cells are parsed after the editor opens, so the test waits until both have PSI.
      waitFor("the cells in the editor") { sourceLanguages(file).size == 2 }
      // The first cell follows the Python default; the marked cell stays Markdown.
      assertEquals(listOf(PythonLanguage.INSTANCE, MarkdownLanguage.INSTANCE), onEdt { sourceLanguages(file) })
      // Another connection's notes keep the default interpreter's language.
      assertEquals(ScalaLanguage.INSTANCE, PsiTreeUtil.findChildOfType(ZeppelinPsiFile.parse("%\nx", "other"), PsiSource::class.java)!!.language)

      // Changing the notebook's language changes the cells' at once.
      with(DbNoteMapper) { note.dbDefaultLanguage = DbNoteLanguage.SQL }
      // The first cell is read again after the change, without reopening the editor.
      assertEquals(ZeppelinPsiFile.languageOf("sql"), onEdt { sourceLanguages(file)[0] })
    }
    finally {
      // The contributor is disposed before the editor.
      Disposer.dispose(contributor)
      onEdt { Disposer.dispose(editor) }
    }
    // After disposal the resolver returns null for this connection.
    assertEquals(null, ZeppelinMarkerResolver.resolve("", "languages connection"))
  }

  /**
   * Libraries installed on the cluster become the note's dependencies module: builtin Spark, one
   * resolved Maven jar, one unresolved, plus a user library stored per connection and cluster.
   */
  @Test
  fun clusterLibrariesResolveIntoTheDependenciesModuleOfTheNote() = withPage { driver, page ->
    val cluster = runningCluster(driver, page, "libraries cluster")
    // The build put this jar in the local Maven repository; the other library is found nowhere.
    val stdlib = "org.jetbrains.kotlin:kotlin-stdlib:${KotlinVersion.CURRENT}"
    // Two Maven libraries: the stdlib, expected to resolve, and a coordinate expected not to.
    driver.dataManager.client.installLibraries(cluster.id, listOf(Library(maven = MavenLibrary(stdlib)),
                                                                  Library(maven = MavenLibrary("org.example:missing:1.0"))))
    // An empty note in an .inote file.
    val file = NotebookVirtualFile("deps", ZeppelinNotebookBuilder.createNotebook("deps", "deps", listOf()), LightVirtualFile("deps.inote"),
                                   INoteFileType)
    // The file is tied to the driver's external id, which the user dependency storage key below
    // also uses.
    ZeppelinFileUtil.setConfigId(file, driver.externalId)
    val editor = onEdt { ZeppelinEditor(project, file, null) }
    // The executor owns dependencyManager, which is read after the cluster is selected.
    val executor = driver.createExecutor(editor)
    try {
      DbFileUtils.setClusterId(file, cluster.id)
      // onClusterSelect is called directly after the cluster id is set on the file, instead of
      // through the editor's box.
      executor.onClusterSelect()
      val manager = executor.dependencyManager!!
      // Waits for the module to exist and for resolution to finish.
      waitFor("the dependencies module") { ZeppelinModuleUtils.getContainingZeppelinModule(file, project) != null && !manager.isResolving(project) }
      // Libraries keyed by group:artifact:version.
      val libraries = manager.getAllLibraries().associateBy { it.dep.groupArtifactVersion }
      // The Spark SQL library is reported as BUILTIN.
      assertEquals(ZeppelinLibraryType.BUILTIN, libraries.getValue("org.apache.spark:spark-sql_2.12:3.4.1").type)
      assertTrue(manager.isLibraryResolved(project, libraries.getValue(stdlib)))
      assertFalse(manager.isLibraryResolved(project, libraries.getValue("org.example:missing:1.0")))

      // A USER library is added through the manager.
      val added = ZeppelinLibrary(ZepDependency("org.example:added:2.0"), ZeppelinLibraryType.USER)
      manager.updateUserLibs(manager.getAllLibraries() + added)
      // User dependencies are stored under the driver's external id joined with the cluster id.
      assertEquals(listOf(added.dep), ZeppelinUserDependenciesStorage.getUserDependencies(project, driver.externalId + cluster.id))
      assertTrue(added in manager.getAllLibraries())
    }
    finally {
      // The executor is disposed before its editor, as in the earlier executor test.
      onEdt {
        Disposer.dispose(executor)
        Disposer.dispose(editor)
      }
    }
  }

  /**
   * Checks the two roots, a large DBFS upload read back in full and from an offset, and Upload
   * from Disk of a plain file into DBFS and of a .dbc archive into the workspace.
   */
  @Test
  fun workspaceAndDbfsRootsUploadReadBackAndDbcImport() = withPage { driver, _ ->
    fun names(path: RfsPath) = driver.listStatus(path, true).resultOrThrow().fileInfos.orEmpty().map(FileInfo::name)
    // The roots come in this order: Workspace, then DBFS.
    assertEquals(listOf("Workspace", "DBFS"), names(driver.root))
    // The list of names is passed as the failure text.
    assertTrue("Shared" in names(driver.createRfsPath("Workspace/")), names(driver.createRfsPath("Workspace/")).toString())

    // 3 * 1024 * 1024 + 17 = 3145745 bytes, not a whole number of MiB; each byte depends on its
    // index, so data at a wrong offset fails the comparisons.
    val bytes = ByteArray(3 * 1024 * 1024 + 17) { (it % 251).toByte() }
    val local = Files.createTempFile("upload", ".bin").also { Files.write(it, bytes) }
    // Uploads the temp file to the DBFS path.
    driver.dataManager.dbfsUploadFile(local.toFile(), "/FileStore/jars/upload.bin", com.intellij.openapi.progress.EmptyProgressIndicator())
    val uploaded = driver.getFileStatus(driver.createRfsPath("DBFS/FileStore/jars/upload.bin"), true).resultOrThrow()!!
    // The reported length equals the number of bytes written.
    assertEquals(bytes.size.toLong(), uploaded.length)
    assertTrue(bytes.contentEquals(uploaded.readStream(0, null).resultOrThrow().use { it.readBytes() }))
    // A read starting at offset 5 must give bytes 5 to 8 of the original.
    assertTrue(bytes.copyOfRange(5, 9).contentEquals(uploaded.readStream(5, null).resultOrThrow().use { it.readNBytes(4) }))

    // A .dbc archive in memory: a zip holding one notebook JSON with two commands.
    val dbc = ByteArrayOutputStream().also { out ->
      ZipOutputStream(out).use { zip ->
        zip.putNextEntry(ZipEntry("Imported.python"))
        zip.write("""{"version":"NotebookV1","name":"Imported","language":"python","commands":[
          {"version":"CommandV1","command":"x = 1"},{"version":"CommandV1","command":"print(x)"}]}""".toByteArray())
      }
    }.toByteArray()
    // Upload from Disk: a file into DBFS as it is, a .dbc archive into the workspace as its notebook
    val localDir = Files.createTempDirectory("upload-from-disk")
    // A plain text file placed in DBFS unchanged.
    val small = localDir.resolve("small.txt").also { Files.writeString(it, "small file") }
    RfsCopyPasteManager.uploadFromDisk(project, listOf(small.toFile()), driver.createRfsPath("DBFS/FileStore/"), driver)
    // Read back byte for byte as text.
    assertEquals("small file", driver.getFileStatus(driver.createRfsPath("DBFS/FileStore/small.txt"), true).resultOrThrow()!!
      .readStream(0, null).resultOrThrow().use { String(it.readBytes()) })
    val dbcFile = localDir.resolve("Imported.dbc").also { Files.write(it, dbc) }
    // A .dbc file uploaded into the workspace becomes a notebook, not a file named Imported.dbc.
    RfsCopyPasteManager.uploadFromDisk(project, listOf(dbcFile.toFile()), driver.createRfsPath("Workspace/Shared/"), driver)
    // The notebook is listed as Imported, the name from the archive.
    val note = driver.listStatus(driver.createRfsPath("Workspace/Shared/"), true).resultOrThrow().fileInfos!!.first { it.name == "Imported" }
    assertTrue(note.isFile)
    // Read back, the two commands are joined by the COMMAND separator, with no header line.
    assertEquals("x = 1\n\n# COMMAND ----------\n\nprint(x)", note.readStream(0, null).resultOrThrow().use { String(it.readBytes()) })
  }

  /**
   * Converts a .dbc archive to a Zeppelin note with no server: command text, title, state and
   * results map onto cells and their output.
   */
  @Test
  fun dbcArchiveBecomesAZeppelinNoteWithItsResults() {
    // Builds one command's JSON; errorSummary becomes a quoted string or a JSON null.
    fun command(id: String, text: String, state: String, results: String, errorSummary: String?) =
      """{"version":"CommandV1","origId":"$id","command":"$text","state":"$state","results":$results,
        "errorSummary":${errorSummary?.let { "\"$it\"" }},"errorTraceType":null,"error":null,"startTime":1,"submitTime":1,
        "finishTime":2,"collapsed":false,"displayType":"table","latestUser":"me","commandTitle":"$id title",
        "showCommandTitle":false,"hideCommandCode":false,"hideCommandResult":false}"""
    // A table result with two columns and two rows.
    val table = """{"type":"table","data":[["1","a"],["2","b"]],"schema":[{"name":"n"},{"name":"s"}]}"""
    // A SQL command that finished with the table, then a command that failed with an error
    // summary.
    val noteJson = """{"version":"NotebookV1","name":"Converted","language":"python","origId":7,"guid":"g","commands":[
      ${command("c1", "%sql select n, s from t", "finished", table, null)},
      ${command("c2", "1 / 0", "error", "null", "ZeroDivisionError")}]}"""
    val dbc = ByteArrayOutputStream().also { out ->
      ZipOutputStream(out).use { zip ->
        zip.putNextEntry(ZipEntry("Converted.python"))
        zip.write(noteJson.toByteArray())
      }
    }.toByteArray()

    // readNoteText extracts the notebook JSON from the archive bytes; transformToZeppelin builds
    // the note from it.
    val note = DbcToZeppelinConverter.transformToZeppelin(DbcToZeppelinConverter.readNoteText(dbc))
    // Command texts become cell texts unchanged, in order.
    assertEquals(listOf("%sql select n, s from t", "1 / 0"), note.cells.map { it.text })
    val (queried, failed) = note.cells
    // commandTitle becomes the cell title; the finished state becomes SUCCESS.
    assertEquals("c1 title" to "SUCCESS", queried.title to queried.resultCode)
    // The table becomes one TABLE output: a header row of column names, then one line per row,
    // with tabs between the values.
    assertEquals(listOf("TABLE" to "n\ts\n1\ta\n2\tb"), queried.output.map { it["type"].asString to it["data"].asString })
    // The error state becomes ERROR.
    assertEquals("ERROR", failed.resultCode)
    // The error summary becomes an HTML output.
    assertEquals(listOf("HTML" to "ZeroDivisionError"), failed.output.map { it["type"].asString to it["data"].asString })
  }

  companion object {
    /**
     * The token the server is started with, and the default of connection().
     */
    private const val TOKEN = "dapi-test-token"
  }
}

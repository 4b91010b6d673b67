/*
 * Drives the EMR connection against a local EmrServer holding one cluster that the class creates
 * once for all tests, with Hadoop, Spark, Flink and Zeppelin, two instances and Spark and HDFS
 * configuration. Each test builds a key-pair connection from the registered EMR factory, registers
 * it, and drives the EMR tool window through its controllers. Swing state is only read on the EDT
 * through onEdt, and loading is awaited by polling. Messages.testAnswers and the registered
 * connection are shared state, so each test resets and removes them in finally. The endpoint
 * system property must be set before any client is built and is cleared after all tests.
 */
package org.com.jetbrains.bigdatatools.aws.emr

import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.rfs.components
import com.google.gson.JsonParser
import com.intellij.credentialStore.Credentials
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.monitoring.table.model.DataTableModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowController
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import com.jetbrains.spark.monitoring.settings.SparkConnectionData
import com.jetbrains.hadoop.monitoring.toolwindow.HadoopToolWindowController
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterAppInfo
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInfo
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInstanceInfo
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionData
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionGroup
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionTesting
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.EmrToolWindowController
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.controllers.EmrClusterListController
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.controllers.EmrClusterTabsController
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.emr.EmrServer
import software.amazon.awssdk.services.emr.model.ClusterState
import java.awt.Component
import java.nio.file.Files
import javax.swing.JTable
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EmrJobsTest {
  private lateinit var server: EmrServer
  private lateinit var clusterId: String

  @BeforeAll
  fun startServer() {
    // Port 0 is passed in, and the real port is read back through port() for the endpoint
    // property. The same access and secret keys become the defaults of connection().
    server = EmrServer.start(0, "emr-access", "emr-secret")
    // Set before any test, so the SDK clients the plugin builds during the tests reach the local
    // server rather than AWS.
    System.setProperty("aws.endpointUrl", "http://127.0.0.1:${server.port()}")
    // The spark.history.ui.port and fs.defaultFS values set here come back later as the Spark
    // History Server URL template and the HDFS connection address.
    clusterId = server.runJobFlow(JsonParser.parseString(
      "{Name:'test-cluster',ReleaseLabel:'emr-6.15.0',Applications:[{Name:'Hadoop',Version:'3.3.6'},{Name:'Spark',Version:'3.4.1'},{Name:'Flink'},{Name:'Zeppelin'}]," +
      "Instances:{InstanceCount:2,Ec2KeyName:'test-key',KeepJobFlowAliveWhenNoSteps:true}," +
      "Steps:[{Name:'prepare',HadoopJarStep:{Jar:'command-runner.jar'}}],Configurations:[" +
      "{Classification:'spark-defaults',Properties:{'spark.history.ui.port':'18555'}}," +
      "{Classification:'core-site',Properties:{'fs.defaultFS':'hdfs://127.0.0.1:9555'}}]}").asJsonObject)
  }

  @AfterAll
  fun stopServer() {
    server.close()
    System.clearProperty("aws.endpointUrl")
  }

  /** A connection of the EMR group that plugin.xml registers, with access and secret keys. */
  private fun connection(accessKey: String = "emr-access", secretKey: String = "emr-secret"): EmrConnectionData {
    // single() fails if the EMR group is not registered, or is registered more than once.
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == EmrConnectionGroup.ID }
    return (group.createBlankData() as EmrConnectionData).apply {
      name = "test emr"
      region = "us-east-1"
      activeAuthenticationType = AuthenticationType.KEY_PAIR.id
      setCredentials(Credentials(accessKey, secretKey), "S3 basic credentials secret key")
    }
  }

  /**
   * Returns the status passed to the callback. Failures surface as exceptions thrown by
   * checkConnection, which the first test expects. If the callback is never called, status!!
   * throws.
   */
  private fun test(conn: EmrConnectionData): ConnectionStatus {
    var status: ConnectionStatus? = null
    val disposable = Disposer.newDisposable()
    try {
      EmrConnectionTesting(HostProjects.openProject(Files.createTempDirectory("emr-test")), null)
        .checkConnection(conn, { _, s -> status = s }, disposable)
    }
    finally {
      // Disposed even when checkConnection throws, so no test leaves the disposable undisposed.
      Disposer.dispose(disposable)
    }
    return status!!
  }

  private fun <T> onEdt(body: () -> T): T {
    var result: Result<T>? = null
    // runCatching keeps an exception thrown on the EDT, and getOrThrow rethrows it unwrapped on
    // the calling thread, so assertions inside body fail the test directly.
    SwingUtilities.invokeAndWait { result = runCatching(body) }
    return result!!.getOrThrow()
  }

  /**
   * Each poll of the condition runs on the EDT, so table models are never read while the UI thread
   * changes them.
   */
  private fun waitFor(what: String, condition: () -> Boolean) = waitFor(what, 60_000, 100) { onEdt(condition) }

  /**
   * Walks every JTable under the page and keeps only those backed by a DataTableModel. It returns
   * the row objects of type T, so one page with several tables yields just the rows of the asked
   * kind.
   */
  private inline fun <reified T> rows(page: Component): List<T> =
    components(page).filterIsInstance<JTable>().mapNotNull { it.model as? DataTableModel<*> }
      .flatMap { model -> (0 until model.rowCount).mapNotNull { model.getInfoAt(it) as? T } }

  @Test
  fun testConnectionSucceedsAndWrongKeysFailWithTheServiceError() {
    // The right keys give ConnectionSuccessful, while a wrong secret or an unknown access key must
    // throw, carrying the server's own error text.
    assertIs<ConnectionSuccessful>(test(connection()))
    val wrongSecret = assertFailsWith<Exception> { test(connection(secretKey = "wrong")) }
    assertTrue("signature" in wrongSecret.message.orEmpty(), wrongSecret.message)
    val unknownKey = assertFailsWith<Exception> { test(connection(accessKey = "unknown")) }
    assertTrue("security token" in unknownKey.message.orEmpty(), unknownKey.message)
  }

  @Test
  fun toolWindowShowsTheRunningClusterItsPagesAndCreatesItsConnections() {
    val project = HostProjects.openProject(Files.createTempDirectory("emr-project"))
    val conn = connection()
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    // Answers OK to every dialog shown during the test, so confirmations do not block. It is reset
    // in finally.
    Messages.testAnswers = java.util.function.Function { Messages.OK }
    try {
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(EmrToolWindowController.TOOL_WINDOW_ID)!!
      assertTrue(toolWindow.isAvailable)
      onEdt { EmrToolWindowController.getInstance(project).focusOn(conn.innerId, clusterId) }
      val content = onEdt { toolWindow.contentManager.selectedContent!! }
      val page = content.component
      // A cluster kept alive with no pending steps can report WAITING rather than RUNNING, so
      // isRunningState accepts both.
      waitFor("the running cluster") { rows<EmrClusterInfo>(page).any { it.id == clusterId && it.state.isRunningState() } }
      waitFor("the two instances") { rows<EmrClusterInstanceInfo>(page).map { it.privateIp }.sorted() == listOf("127.0.0.1", "127.0.0.2") }
      // Only present once the spark-defaults port from the job flow has reached the application
      // list.
      waitFor("the applications") { rows<EmrClusterAppInfo>(page).any { it.urlTemplate == "http://%s:18555" } }
      waitFor("the details") {
        // The details page is a ListTableModel table, with values in column 1, one of which must
        // be the cluster name.
        components(page).filterIsInstance<JTable>().any { table ->
          table.model is ListTableModel<*> && (0 until table.rowCount).any { table.getValueAt(it, 1) == "test-cluster" }
        }
      }

      val listController = content.getUserData(MonitoringToolWindowController.PAGE_CONTROLLER_ID) as EmrClusterListController
      val applications = (listController.detailsController as EmrClusterTabsController).applicationsController
      val apps = rows<EmrClusterAppInfo>(page)
      val spark = applications.createConnection(apps.single { it.name == "Spark History Server" }, clusterId, null)
      val hdfs = applications.createConnection(apps.single { it.name == "HDFS NameNode" }, clusterId, null)
      // associateWith keeps insertion order, so the expected URI list below and
      // others.values.first() (the YARN connection) both rely on this order.
      val others = listOf("YARN ResourceManager", "Flink History Server", "Zeppelin").associateWith { name ->
        applications.createConnection(apps.single { it.name == name }, clusterId, null)!!
      }

      val connections = RfsConnectionDataManager.getInstance()!!.getConnections(project)
      assertEquals("http://127.0.0.1:18555", connections.filterIsInstance<SparkConnectionData>().single { it.innerId == spark!!.innerId }.uri)
      assertEquals("hdfs://127.0.0.1:9555", connections.filterIsInstance<HdfsJavaConnectionData>().single { it.innerId == hdfs!!.innerId }.address)
      assertEquals(listOf("http://127.0.0.1:8088", "http://127.0.0.1:8082", "http://127.0.0.1:8890"),
                   others.values.map { data -> connections.single { it.innerId == data.innerId }.uri })
      val yarnId = others.values.first().innerId
      // Focusing the YARN connection must open it as a content of the Hadoop tool window.
      onEdt { HadoopToolWindowController.getInstance(project).focusOn(yarnId) }
      val hadoopWindow = ToolWindowManager.getInstance(project).getToolWindow(HadoopToolWindowController.TOOL_WINDOW_ID)!!
      waitFor("the YARN connection in the Hadoop tool window") {
        hadoopWindow.contentManager.contents.any { it.getUserData(MonitoringToolWindowController.CONNECTION_ID) == yarnId }
      }
      // Each created connection is recorded on the stored EMR connection under the cluster id,
      // keyed by application name, so all five must appear.
      val stored = RfsConnectionDataManager.getInstance()!!.getConnectionById(project, conn.innerId) as EmrConnectionData
      assertEquals<Map<String, String>?>(mapOf("Spark History Server" to spark!!.innerId, "HDFS NameNode" to hdfs!!.innerId) +
                                         others.mapValues { it.value.innerId }, stored.attachedConnections[clusterId])
    }
    finally {
      Messages.testAnswers = null
      // Removed even on failure, so later tests do not see this connection.
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  @Test
  fun aTerminatedClusterGetsNoConnection() {
    val project = HostProjects.openProject(Files.createTempDirectory("emr-terminated"))
    val conn = connection()
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    Messages.testAnswers = java.util.function.Function { Messages.OK }
    try {
      // A second cluster with only Spark, so its applications page holds a single row for single()
      // below.
      val stopped = server.runJobFlow(JsonParser.parseString("{Name:'stopped',Applications:[{Name:'Spark'}]}").asJsonObject)
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(EmrToolWindowController.TOOL_WINDOW_ID)!!
      onEdt { EmrToolWindowController.getInstance(project).focusOn(conn.innerId, stopped) }
      val content = onEdt { toolWindow.contentManager.selectedContent!! }
      val listController = content.getUserData(MonitoringToolWindowController.PAGE_CONTROLLER_ID) as EmrClusterListController
      // The applications must load before termination, or the rows read later would be empty.
      waitFor("the applications of the cluster") { rows<EmrClusterAppInfo>(content.component).isNotEmpty() }
      listController.dataManager.terminateCluster(stopped)
      waitFor("the terminated cluster") { rows<EmrClusterInfo>(content.component).any { it.id == stopped && it.state == ClusterState.TERMINATED } }

      val before = RfsConnectionDataManager.getInstance()!!.getConnections(project).size
      val applications = (listController.detailsController as EmrClusterTabsController).applicationsController
      // For a cluster that is no longer running, createConnection returns null, adds nothing to
      // the connection list, and shows a message.
      assertNull(applications.createConnection(rows<EmrClusterAppInfo>(content.component).single(), stopped, null))
      assertEquals(before, RfsConnectionDataManager.getInstance()!!.getConnections(project).size)
      waitFor("the message that the cluster is not running") { Messages.shown.any { "not running" in it } }
    }
    finally {
      Messages.testAnswers = null
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  /**
   * RUNNING and WAITING both count as live here.
   */
  private fun ClusterState.isRunningState() = this == ClusterState.RUNNING || this == ClusterState.WAITING
}

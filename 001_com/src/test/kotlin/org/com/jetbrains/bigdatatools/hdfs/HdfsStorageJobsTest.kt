package org.com.jetbrains.bigdatatools.hdfs

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshUiData
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.LocalFolder
import com.jetbrains.bigdatatools.common.rfs.PaneFixture
import com.jetbrains.bigdatatools.common.rfs.context
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.apache.hadoop.fs.Path
import org.apache.hadoop.hdfs.MiniDFSCluster
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.com.jetbrains.bigdatatools.hdfs.driver.HdfsDriver
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionGroup
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.HdfsServer
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import java.util.function.Function
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class HdfsStorageJobsTest {
  private lateinit var cluster: MiniDFSCluster
  private var port = 0

  @BeforeAll
  fun startCluster() {
    port = freePort()
    cluster = HdfsServer.start(port, Files.createTempDirectory("hdfs-test").toFile())
    cluster.waitActive()
  }

  @AfterAll
  fun stopCluster() {
    cluster.shutdown()
  }

  private fun freePort() = ServerSocket(0).use { it.localPort }

  private fun messages(t: Throwable?) = generateSequence(t) { it.cause }.mapNotNull { it.message }.joinToString(" ")

  /** A blank connection of the HDFS group that plugin.xml registers. */
  private fun connection(address: String = "hdfs://127.0.0.1:$port", root: String = "/"): HdfsJavaConnectionData {
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == HdfsJavaConnectionGroup.ID }
    return (group.createBlankData() as HdfsJavaConnectionData).apply {
      name = "test hdfs"
      this.address = address
      rootPath = root
    }
  }

  private fun test(conn: HdfsJavaConnectionData): ConnectionStatus {
    var status: ConnectionStatus? = null
    val disposable = Disposer.newDisposable()
    RfsConnectionTestingBase<HdfsJavaConnectionData>(ProjectManager.getInstance().defaultProject, null)
      .checkConnection(conn, { _, s -> status = s }, disposable)
    Disposer.dispose(disposable)
    return status!!
  }

  @Test
  fun testConnectionReportsSuccessAndWrongPort() {
    assertIs<ConnectionSuccessful>(test(connection()))
    val wrongPort = freePort()
    val error = test(connection(address = "hdfs://127.0.0.1:$wrongPort"))
    assertIs<ConnectionError>(error)
    val message = messages(error.error)
    assertTrue("Connection refused" in message || "$wrongPort" in message, message)
  }

  @Test
  fun fileJobs() {
    val fs = cluster.fileSystem
    fs.mkdirs(Path("/existing"))
    val project = ProjectManager.getInstance().defaultProject
    val conn = connection()
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    val driver = assertIs<HdfsDriver>(DriverManager.getDriverById(project, conn.innerId))
    assertEquals(ConnectedConnectionStatus, driver.refreshConnection(true))
    val top = driver.listStatus(driver.root).resultOrThrow().fileInfos!!.map { it.path.stringRepresentation() }
    assertTrue("existing/" in top, top.toString())

    assertTrue(driver.mkdir(driver.createRfsPath("jobs/")).isSuccess)
    assertTrue(fs.getFileStatus(Path("/jobs")).isDirectory)

    val disk = LocalFolder("disk")
    val local = disk.file("up.txt", "hello hdfs")
    RfsCopyPasteManager.uploadFromDisk(null, listOf(local), driver.createRfsPath("jobs/"), driver)
    assertTrue(fs.exists(Path("/jobs/up.txt")))

    val uploaded = driver.getFileStatus(driver.createRfsPath("jobs/up.txt"), true).resultOrThrow()!!
    assertEquals("hello hdfs", uploaded.readStream(0, null).resultOrThrow().use { String(it.readBytes()) })

    uploaded.renameAsync(driver.createRfsPath("jobs/renamed.txt"), false).resultOrThrow().run(context())
    assertTrue(fs.exists(Path("/jobs/renamed.txt")))
    assertFalse(fs.exists(Path("/jobs/up.txt")))

    val renamed = driver.getFileStatus(driver.createRfsPath("jobs/renamed.txt"), true).resultOrThrow()!!
    val target = LocalFolder("download")
    val errors = RfsCopyPasteManager.copyMove(null, listOf(renamed), target.driver, target.driver.root, false, null, emptyMap(), context())
    assertEquals(emptyList(), errors)
    assertEquals("hello hdfs", File(target.root, "renamed.txt").readText())

    // Delete from the pane's popup: the folder leaves the tree
    PaneFixture().use { f ->
      val paneDriver = DriverManager.getDriverById(f.project, conn.innerId)!!
      waitFor("connection") { paneDriver.fileInfoManager.connectionStatus == ConnectedConnectionStatus }
      paneDriver.fileInfoManager.refreshFiles(paneDriver.root)
      val model = f.pane.treeModel
      val mount = model.getTreePath(conn.innerId, paneDriver.root)!!.lastPathComponent
      fun names() = onEdt { (0 until model.getChildCount(mount)).map { model.getChild(mount, it).toString() } }
      waitFor("listing") { "jobs" in names() }
      onEdt { f.pane.tree.selectionPath = model.getTreePath(conn.innerId, paneDriver.createRfsPath("jobs/")) }
      Messages.testAnswers = Function { Messages.OK }
      try {
        f.perform("BigDataTools.Rfs.Delete")
      }
      finally {
        Messages.testAnswers = null
      }
      waitFor("delete") { !fs.exists(Path("/jobs")) }
      waitFor("tree") { "jobs" !in names() }
    }
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
  }

  @Test
  fun sshTunnelReachesTheNameNodeAndRefusesFileContent() {
    val unknownConfig = test(connection().apply { tunnelData = ConnectionSshTunnelData(true, "no-such-config") })
    assertTrue("SSH configuration" in messages(assertIs<ConnectionError>(unknownConfig).error), messages(unknownConfig.error))

    cluster.fileSystem.create(Path("/tunnel.txt")).use { it.writeBytes("x") }
    val sshd = SshServer.setUpDefaultServer().apply {
      host = "127.0.0.1"
      port = 0
      keyPairProvider = SimpleGeneratorHostKeyProvider(Files.createTempDirectory("sshd").resolve("host.key"))
      passwordAuthenticator = PasswordAuthenticator { user, password, _ -> user == "tunnel" && password == "secret" }
      forwardingFilter = AcceptAllForwardingFilter.INSTANCE
      start()
    }
    try {
      val sshConfig = SshConfig(true).apply {
        host = "127.0.0.1"
        port = sshd.port
        username = "tunnel"
        authType = AuthType.PASSWORD
        password = "secret"
      }
      SshConfigManager.getInstance(null).register(SshUiData(sshConfig, true))
      val conn = connection().apply { tunnelData = ConnectionSshTunnelData(true, sshConfig.id) }
      assertIs<ConnectionSuccessful>(test(conn))

      val driver = conn.createDriver(null, isTest = true) as HdfsDriver
      try {
        assertEquals(ConnectedConnectionStatus, driver.refreshConnection(true))
        assertNotEquals(port, URI(driver.getHomeUri()).port, "the file system is reached through the tunnel's local port")
        val file = assertNotNull(driver.getFileStatus(driver.createRfsPath("tunnel.txt"), true).resultOrThrow())
        val refused = messages(file.readStream(0, null).exceptionOrNull())
        assertTrue("SSH tunnel" in refused, refused)
      }
      finally {
        Disposer.dispose(driver)
      }
    }
    finally {
      sshd.stop(true)
    }
  }
}

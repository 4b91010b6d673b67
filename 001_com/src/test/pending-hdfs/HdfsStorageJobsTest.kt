package org.com.jetbrains.bigdatatools.hdfs

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.rfs.LocalFolder
import com.jetbrains.bigdatatools.common.rfs.context
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import org.apache.hadoop.fs.Path
import org.apache.hadoop.hdfs.MiniDFSCluster
import org.com.jetbrains.bigdatatools.hdfs.driver.HdfsDriver
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionGroup
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.HdfsServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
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

  private fun connection(address: String = "hdfs://127.0.0.1:$port", root: String = "/") =
    (HdfsJavaConnectionGroup().createBlankData() as HdfsJavaConnectionData).apply {
      name = "test hdfs"
      this.address = address
      rootPath = root
    }

  private fun driver(conn: HdfsJavaConnectionData = connection()) =
    (conn.createDriver(null, isTest = true) as HdfsDriver).also { assertEquals(ConnectedConnectionStatus, it.refreshConnection(true)) }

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
    val message = generateSequence(error.error) { it.cause }.mapNotNull { it.message }.joinToString(" ")
    assertTrue("Connection refused" in message || "$wrongPort" in message, message)
  }

  @Test
  fun fileJobs() {
    val fs = cluster.fileSystem
    fs.mkdirs(Path("/existing"))
    val driver = driver()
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

    driver.getFileStatus(driver.createRfsPath("jobs/"), true).resultOrThrow()!!.delete().resultOrThrow()
    assertFalse(fs.exists(Path("/jobs")))
  }
}

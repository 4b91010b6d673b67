/*
 * Runs bucket and object jobs of the OSS and COS drivers against one local HTTPS server process
 * that the class launches before its tests and destroys after them. Each test builds a connection
 * from its registered group with key-pair credentials and registers it with the global connection
 * manager to obtain a connected driver. It then works through the driver and the shared copy,
 * paste and delete helpers, and removes the connection at its end. Class-wide assumptions skip
 * every test when the process cannot be started here.
 */
package org.com.jetbrains.bigdatatools

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketDriverBase
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketFileInfo
import com.jetbrains.bigdatatools.common.rfs.LocalFolder
import com.jetbrains.bigdatatools.common.rfs.components
import com.jetbrains.bigdatatools.common.rfs.context
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.deleteShown
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.testOnSettingsPage
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.com.jetbrains.bigdatatools.alibaba.AlibabaConnectionData
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssDriver
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosDriver
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosFileInfo
import org.com.jetbrains.bigdatatools.tencent.cos.driver.metainfo.HeadersComponentController
import org.com.jetbrains.bigdatatools.tencent.cos.settings.TencentCosConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleConnectionData
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.s3.OssCosServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JFrame
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The Alibaba OSS and Tencent COS jobs against the stand-in of both services (stubs/s3server, OssCosServer), started
 * by this test in its own JVM on port 443. Their drivers build fixed https host names: the pom's fixed-endpoints run
 * starts this JVM with a hosts file that sends them here, and the test trusts the certificate the stand-in made.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class OssCosStorageJobsTest {
  /**
   * lateinit because an assumption can abort startServer before the process exists; stopServer
   * checks for that.
   */
  private lateinit var server: Process
  /**
   * A getter, so the default project is looked up on every use.
   */
  private val project get() = ProjectManager.getInstance().defaultProject

  @BeforeAll
  fun startServer() {
    // A failed assumption in @BeforeAll aborts the setup, and all tests of the class are skipped
    // instead of failing.
    assumeTrue(System.getProperty("jdk.net.hosts.file") != null, "runs in the fixed-endpoints execution")
    // Binding and closing a loopback socket on 443 with backlog 1 checks that listening there is
    // possible before a child process tries.
    assumeTrue(runCatching { ServerSocket(443, 1, InetAddress.getLoopbackAddress()).close() }.isSuccess, "port 443 is taken or needs root")
    val data = Files.createTempDirectory("osscos-data")
    // The child's class path is the location of OssCosServer's class, followed by the entries
    // listed in the s3server.classpath resource.
    val launcher = Path.of(OssCosServer::class.java.protectionDomain.codeSource.location.toURI()).toString()
    val classpath = OssCosServer::class.java.getResource("/s3server.classpath")!!.readText().trim()
    val log = Files.createTempFile("osscos", ".log").toFile()
    // The server receives its port, the data folder, the access and secret key that the
    // connections use, and the two regions that oss() and cos() set. Output and errors both go to
    // the log file, whose path appears in the wait message.
    server = ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                            "-cp", launcher + File.pathSeparator + classpath, OssCosServer::class.java.name,
                            "443", data.toString(), ACCESS, SECRET, "oss-cn-hangzhou,ap-guangzhou")
      .redirectErrorStream(true).redirectOutput(log).start()
    // The server counts as ready once a TCP connect to 443 on the loopback address succeeds.
    waitFor("the OSS/COS stand-in (${log.path})") { runCatching { Socket("127.0.0.1", 443).close() }.isSuccess }
    // The trust store properties must be set before the JVM's default SSL context is first
    // created, since that is when they are read.
    System.setProperty("javax.net.ssl.trustStore", data.resolve("tls-trust.p12").toString())
    System.setProperty("javax.net.ssl.trustStorePassword", "osscos")
  }

  @AfterAll
  fun stopServer() {
    // Nothing to stop when setup was skipped before the process started.
    if (!::server.isInitialized) return
    server.destroy()
    server.waitFor()
  }

  /**
   * The unchecked cast relies on the caller pairing the group id with its data class. Key-pair
   * authentication is chosen, with the given secret stored under the secret-key credentials slot,
   * and setup runs last so each service can add its own fields.
   */
  private fun <D : S3CompatibleConnectionData> connection(groupId: String, secret: String = SECRET, setup: D.() -> Unit): D {
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == groupId }
    @Suppress("UNCHECKED_CAST")
    return (group.createBlankData() as D).apply {
      name = "test $groupId"
      activeAuthenticationType = AuthenticationType.KEY_PAIR.id
      setCredentials(Credentials(ACCESS, secret), AwsCompatibleConnectionData.SECRET_KEY_CREDENTIALS)
      isBucketSourceCustom = false
      setup()
    }
  }

  private fun oss(secret: String = SECRET) = connection<AlibabaConnectionData>("AlibabaOssConnectionGroup", secret) {
    region = "oss-cn-hangzhou"
  }

  /**
   * COS also needs appid, which ends up appended to bucket names in listings.
   */
  private fun cos(secret: String = SECRET) = connection<TencentCosConnectionData>("TencentCosConnectionGroup", secret) {
    region = "ap-guangzhou"
    appid = APPID
  }

  /**
   * Registers the connection, fetches its driver by innerId and requires a full refresh to report
   * it connected; callers remove the connection themselves.
   */
  private fun <T : MultibucketDriverBase> driver(conn: RemoteFsDriverProvider): T {
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    @Suppress("UNCHECKED_CAST")
    val driver = DriverManager.getDriverById(project, conn.innerId) as T
    assertEquals(ConnectedConnectionStatus, driver.refreshConnection(true))
    return driver
  }

  /**
   * Returns null when nothing exists at the path, which lets tests assert deletions.
   */
  private fun MultibucketDriverBase.info(path: String) = getFileStatus(createRfsPath(path), true).resultOrThrow() as MultibucketFileInfo?

  private fun MultibucketDriverBase.text(path: String) = info(path)!!.readStream(0, null).resultOrThrow().use { String(it.readBytes()) }

  /**
   * Child names of the path; an empty path lists the buckets.
   */
  private fun MultibucketDriverBase.names(path: String) =
    listStatus(createRfsPath(path), force = true, withIndicator = false).resultOrThrow().fileInfos!!.map { it.name }

  /** Uploads, downloads, copies to [other] and moves back, deletes the folder; returns the driver's upload. */
  private fun fileJobs(driver: MultibucketDriverBase, bucket: String, other: String) {
    // Uploads a local up.txt holding "hello" into bucket/dir/, downloads it to a local folder,
    // copies it to the root of other, then deletes bucket/dir/. Each copyMove and the delete must
    // return an empty list; afterwards other holds up.txt and the object under bucket is gone.
    val disk = LocalFolder("disk")
    RfsCopyPasteManager.uploadFromDisk(null, listOf(disk.file("up.txt", "hello")), driver.createRfsPath("$bucket/dir/"), driver)
    assertEquals("hello", driver.text("$bucket/dir/up.txt"))

    val download = LocalFolder("download")
    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(driver.info("$bucket/dir/up.txt")!!), download.driver,
                                                           download.driver.root, false, null, emptyMap(), context()))
    assertEquals("hello", File(download.root, "up.txt").readText())

    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(driver.info("$bucket/dir/up.txt")!!), driver,
                                                           driver.createRfsPath("$other/"), false, null, emptyMap(), context()))
    assertEquals("hello", driver.text("$other/up.txt"))
    assertEquals(emptyList(), deleteShown(driver.info("$bucket/dir/")!!))
    assertNull(driver.info("$bucket/dir/up.txt"))
  }

  @Test
  fun ossTestConnectionAndWrongSecret() {
    // testOnSettingsPage returns the status text; a wrong secret must yield a message that
    // mentions the signature.
    assertEquals("Connected", testOnSettingsPage(project, oss()))
    val error = testOnSettingsPage(project, oss(secret = "wrong"))
    assertTrue("signature" in error.lowercase(), error)
  }

  @Test
  fun ossBucketAndObjectJobsRenameAndMetadata() {
    val driver = driver<AlibabaOssDriver>(oss())
    // The buckets are created with storage classes Standard and IA, and oss-b must report IA back.
    driver.createBucket("oss-a", false, "Standard", false).resultOrThrow()
    driver.createBucket("oss-b", false, "IA", false).resultOrThrow()
    assertTrue(driver.names("").containsAll(listOf("oss-a", "oss-b")), driver.names("").toString())
    assertEquals("IA", driver.info("oss-b/")!!.bucketInfo?.storageClass)
    fileJobs(driver, "oss-a", "oss-b")

    // renameAsync yields a task that is run here with a copy context; fileJobs left up.txt as the
    // only object in oss-b, so afterwards only renamed.txt remains.
    driver.info("oss-b/up.txt")!!.renameAsync(driver.createRfsPath("oss-b/renamed.txt"), false).resultOrThrow().run(context())
    assertEquals(listOf("renamed.txt"), driver.names("oss-b/"))
    val meta = driver.info("oss-b/renamed.txt")!!.meta
    // Tags are read back through a newly fetched info.
    meta.updateTags(listOf(RfsTag("team", "data")))
    assertEquals(listOf(RfsTag("team", "data")), driver.info("oss-b/renamed.txt")!!.meta.tags)
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  @Test
  fun cosTestConnectionAndWrongSecret() {
    assertEquals("Connected", testOnSettingsPage(project, cos()))
    val error = testOnSettingsPage(project, cos(secret = "wrong"))
    assertTrue("signature" in error.lowercase(), error)
  }

  @Test
  fun cosBucketAndObjectJobsAndStorageClassChange() {
    val driver = driver<TencentCosDriver>(cos())
    driver.createBucket("cos-a", false).resultOrThrow()
    driver.createBucket("cos-b", false).resultOrThrow()
    // COS lists the buckets with -APPID appended to the created names, so all later paths use the
    // full names.
    assertTrue(driver.names("").containsAll(listOf("cos-a-$APPID", "cos-b-$APPID")), driver.names("").toString())
    fileJobs(driver, "cos-a-$APPID", "cos-b-$APPID")

    // as ChangeStorageClassAction does (its copySingle in the background): the object copied onto itself with the class,
    // asking nothing (a question would be answered Skip)
    val file = driver.info("cos-b-$APPID/up.txt")!!
    InterDriverCopyHandler.getSuitable(file, driver)!!
      .buildCopyTask(file, file.path, driver, null, mapOf("FORCE_OVERWRITE" to true, "STORAGE_CLASS" to "Standard_IA"))
      .run(context(RfsCopyMoveContext.OverwriteChoice.SKIP))
    // Compared in upper case, because the class was requested as Standard_IA; the content must
    // survive the copy onto itself.
    assertEquals("STANDARD_IA", driver.info("cos-b-$APPID/up.txt")!!.objectInfo?.storageClass?.uppercase())
    assertEquals("hello", driver.text("cos-b-$APPID/up.txt"))

    // the custom headers block of an object deleted meanwhile (no headers to load) stops showing "Loading"
    val gone = driver.info("cos-b-$APPID/up.txt") as TencentCosFileInfo
    // The info was fetched before the delete, so the headers component is given an object that no
    // longer exists.
    deleteShown(gone)
    val disposable = Disposer.newDisposable()
    // The component is shown in a real frame on the event thread and bound to a disposable that is
    // disposed after the frame.
    val frame = onEdt { JFrame().apply { contentPane.add(HeadersComponentController(gone, disposable).component); pack(); isVisible = true } }
    val table = onEdt { components(frame).filterIsInstance<JBTable>().single() }
    // Passes only when three reads 200 ms apart all show the empty-headers text, so a brief value
    // does not count.
    waitFor("the headers block to stop loading") {
      (1..3).all { Thread.sleep(200); onEdt { table.emptyText.text } == HdfsMessagesBundle.message("metainfo.headers.empty") }
    }
    onEdt { frame.dispose() }
    Disposer.dispose(disposable)

    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  companion object {
    /**
     * The key pair is given both to the server process and to the connections; the wrong-secret
     * tests vary only the secret.
     */
    const val ACCESS = "osscos-access"
    const val SECRET = "osscos-secret"
    const val APPID = "1250000000"
  }
}

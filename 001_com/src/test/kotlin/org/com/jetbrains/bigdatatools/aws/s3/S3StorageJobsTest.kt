package org.com.jetbrains.bigdatatools.aws.s3

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.stubhost.HostProjects
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.bigdatatools.common.rfs.LocalFolder
import com.jetbrains.bigdatatools.common.rfs.PaneFixture
import com.jetbrains.bigdatatools.common.rfs.components
import com.intellij.ui.table.TableView
import java.awt.Window
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JTabbedPane
import com.jetbrains.bigdatatools.common.rfs.context
import com.jetbrains.bigdatatools.common.rfs.deleteShown
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.projectview.toolwindow.BigDataToolWindowController
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.common.rfs.url.UrlFileOpener
import com.jetbrains.bigdatatools.common.rfs.testOnSettingsPage
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.com.jetbrains.bigdatatools.aws.s3.tasks.S3MultipartUploadOutputStream
import org.com.jetbrains.bigdatatools.minio.MinioDriver
import org.jetbrains.hdfsplugin.hdfs.settings.MinioConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.S3ConnectionData
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.s3.S3Server
import software.amazon.awssdk.services.s3.model.CORSRule
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Function
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/**
 * The S3 jobs against a real S3-compatible server (S3Proxy, see stubs/s3server) that this test starts in its own JVM.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class S3StorageJobsTest {
  /**
   * The separate server process, started in startServer and destroyed in stopServer.
   */
  private lateinit var server: Process
  /**
   * Zero until startServer picks a free port, and used by every endpoint built afterwards.
   */
  private var port = 0
  /**
   * The default project, used by tests that need no project of their own.
   */
  private val project get() = ProjectManager.getInstance().defaultProject

  @BeforeAll
  fun startServer() {
    // Binds port 0 to get a free port, then closes the socket, so the server can bind that port
    // itself.
    port = ServerSocket(0).use { it.localPort }
    // The code source holding S3Server, joined below with the classpath listed in the
    // s3server.classpath resource, forms the classpath of the child JVM.
    val launcher = Path.of(S3Server::class.java.protectionDomain.codeSource.location.toURI()).toString()
    val classpath = S3Server::class.java.getResource("/s3server.classpath")!!.readText().trim()
    val log = Files.createTempFile("s3server", ".log").toFile()
    // Runs the java of the current runtime with the port, a fresh data directory and the test keys
    // as arguments. All of its output goes to a temporary log file.
    server = ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                            "-cp", launcher + File.pathSeparator + classpath, S3Server::class.java.name,
                            "$port", Files.createTempDirectory("s3-data").toString(), ACCESS, SECRET)
      .redirectErrorStream(true).redirectOutput(log).start()
    // Ready once a TCP connection to the port succeeds. The log path is part of the description,
    // so a timeout points at the server's output.
    waitFor("the S3 server (${log.path})") { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
  }

  @AfterAll
  fun stopServer() {
    server.destroy()
  }

  /**
   * Joins the messages of the whole cause chain, because the server's error text may sit on a
   * nested cause rather than on the top exception.
   */
  private fun messages(t: Throwable?) = generateSequence(t) { it.cause }.mapNotNull { it.message }.joinToString(" ")

  /**
   * D is cast unchecked, so passing a groupId whose data class is not D fails at the caller. setup
   * runs last and can override any default set here.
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

  /** An S3 connection with the custom endpoint set to the test server. */
  private fun s3(secret: String = SECRET) = connection<S3ConnectionData>("S3ConnectionGroup", secret) {
    useCustomEndpoint = true
    customEndpoint = "http://127.0.0.1:$port"
    customRegion = "us-east-1"
  }

  /**
   * Registers the connection and insists the driver reports it as connected. The caller must
   * remove the connection at the end.
   */
  private fun driver(conn: RemoteFsDriverProvider): S3DriverCompatible {
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    val driver = DriverManager.getDriverById(project, conn.innerId) as S3DriverCompatible
    assertEquals(ConnectedConnectionStatus, driver.refreshConnection(true))
    return driver
  }

  /**
   * Resolves to null when the path does not exist, which is why callers use !! where the object
   * must be present.
   */
  private fun S3DriverCompatible.info(path: String) = getFileStatus(createRfsPath(path), true).resultOrThrow() as S3FileInfo?

  private fun S3DriverCompatible.text(path: String) = info(path)!!.readStream(0, null).resultOrThrow().use { String(it.readBytes()) }

  /**
   * The path "" lists the root, whose entries are the bucket names.
   */
  private fun S3DriverCompatible.names(path: String) =
    listStatus(createRfsPath(path), force = true, withIndicator = false).resultOrThrow().fileInfos!!.map { it.name }

  /** The keys the server holds in [bucket]. */
  private fun S3DriverCompatible.keys(bucket: String) =
    getClientForBucket(bucket).listObjectsV2 { it.bucket(bucket) }.contents().map { it.key() }

  @Test
  fun testConnectionOnTheSettingsPageSucceedsAndWrongKeysGiveTheServersError() {
    // testOnSettingsPage returns the shown status text, which is "Connected" on success or
    // otherwise the error, checked here for the server's signature message.
    assertEquals("Connected", testOnSettingsPage(project, s3()))
    val error = testOnSettingsPage(project, s3(secret = "wrong"))
    assertTrue("signature" in error.lowercase(), error)
  }

  @Test
  fun bucketAndObjectJobs() {
    val driver = driver(s3())
    driver.createBucket("jobs-a", null, false).resultOrThrow()
    driver.createBucket("jobs-b", null, false).resultOrThrow()
    assertTrue(driver.names("").containsAll(listOf("jobs-a", "jobs-b")), driver.names("").toString())
    // Uppercase letters and underscores make this an invalid bucket name. The failure is returned
    // rather than thrown, and the server's reason is searched in the whole cause chain.
    val invalid = driver.createBucket("Bad_Name", null, false)
    assertTrue("uppercase" in messages(invalid.exceptionOrNull()), messages(invalid.exceptionOrNull()))

    val disk = LocalFolder("disk")
    // The target ends in "/", so the file lands under the key prefix dir/ of jobs-a.
    RfsCopyPasteManager.uploadFromDisk(null, listOf(disk.file("up.txt", "hello s3")), driver.createRfsPath("jobs-a/dir/"), driver)
    assertEquals("hello s3", driver.text("jobs-a/dir/up.txt"))

    val download = LocalFolder("download")
    val uploaded = driver.info("jobs-a/dir/up.txt")!!
    // The same copyMove handles download to the local folder, copy between buckets and, with the
    // fifth argument true, move. Each call must return an empty list.
    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(uploaded), download.driver, download.driver.root, false, null,
                                                           emptyMap(), context()))
    assertEquals("hello s3", File(download.root, "up.txt").readText())

    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(uploaded), driver, driver.createRfsPath("jobs-b/"), false, null,
                                                           emptyMap(), context()))
    assertEquals("hello s3", driver.text("jobs-b/up.txt"))
    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(driver.info("jobs-b/up.txt")!!), driver,
                                                           driver.createRfsPath("jobs-a/"), true, null, emptyMap(), context()))
    assertEquals("hello s3", driver.text("jobs-a/up.txt"))
    // After the move, the source bucket has no keys left.
    assertEquals(emptyList(), driver.keys("jobs-b"))

    // Deleting the directory removes dir/up.txt, while the moved jobs-a/up.txt stays, as the
    // server-side key list confirms.
    assertEquals(listOf("up.txt"), deleteShown(driver.info("jobs-a/dir/")!!))
    assertEquals(listOf("up.txt"), driver.keys("jobs-a"))
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  @Test
  fun multipartStreamKeepsEveryChunkWrittenBeforeItsFirstPart() {
    val driver = driver(s3())
    driver.createBucket("stream", null, false).resultOrThrow()
    // Both writes are far smaller than any part, so the bytes stay buffered until close. close
    // must upload them as the object, giving "abcd".
    S3MultipartUploadOutputStream(driver.getClientForBucket("stream"), "stream", "s.txt").use {
      it.write("ab".toByteArray())
      it.write("cd".toByteArray())
    }
    assertEquals("abcd", driver.text("stream/s.txt"))
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  @Test
  fun metadataTagsAndVersions() {
    val driver = driver(s3())
    // The third argument enables versioning, as the Enabled assertion below confirms, so the
    // overwrite that follows keeps two versions.
    driver.createBucket("meta", null, true).resultOrThrow()
    val disk = LocalFolder("disk")
    RfsCopyPasteManager.uploadFromDisk(null, listOf(disk.file("v.txt", "first")), driver.createRfsPath("meta/"), driver)
    disk.file("v.txt", "second")
    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(disk.info("v.txt")), driver, driver.createRfsPath("meta/"), false,
                                                           null, emptyMap(), context()))

    val file = driver.info("meta/v.txt")!!
    // 6 is the length of "second", which shows the overwrite from disk replaced the first upload.
    assertEquals(6, file.length)
    assertEquals("Enabled", driver.info("meta/")!!.meta.bucketVersioningConfiguration)
    file.meta.updateTags(listOf(RfsTag("team", "data")))
    assertEquals(listOf(RfsTag("team", "data")), driver.info("meta/v.txt")!!.meta.tags)
    // No CORS rules give an empty string. After one rule is put through the SDK client, the
    // description must contain GET.
    assertEquals("", driver.info("meta/")!!.meta.bucketCrossOriginConfiguration)
    file.client.putBucketCors { it.bucket("meta").corsConfiguration { c -> c.corsRules(CORSRule.builder().allowedMethods("GET").allowedOrigins("*").build()) } }
    assertTrue("GET" in driver.info("meta/")!!.meta.bucketCrossOriginConfiguration)

    val versions = driver.storageController.getVersions(file.path, null, 10)!!.versions
    assertEquals(2, versions.size, versions.toString())
    // The older version is the 5-byte one ("first"), told apart from the 6-byte "second" by size.
    val older = versions.single { it.size == 5L }
    val olderFile = driver.storageController.createVersionFileInfo(file.path, older)
    assertEquals("first", olderFile.readStream(0, null).resultOrThrow().use { String(it.readBytes()) })

    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  @Test
  fun versionsTableOfTheFileInfoListsTheVersionsAgainAfterRestore() {
    val conn = s3()
    val setup = driver(conn)
    setup.createBucket("restored", null, true).resultOrThrow()
    // Two puts to the same key of a versioned bucket, made through the SDK so that no driver cache
    // is involved.
    listOf("first", "second").forEach { text ->
      setup.getClientForBucket("restored").putObject({ it.bucket("restored").key("v.txt") }, software.amazon.awssdk.core.sync.RequestBody.fromString(text))
    }
    // The fixture opens its own pane and project, so the driver is looked up again there by the
    // connection id.
    PaneFixture().use { f ->
      val driver = DriverManager.getDriverById(f.project, conn.innerId)!!
      val path = driver.createRfsPath("restored/v.txt")
      // The driver's first refresh may drop what is loaded here, so the file is loaded and selected until the action is enabled
      waitFor("the file info action") {
        // Loads every ancestor of the file so the tree model can resolve the tree path selected
        // next.
        generateSequence(path.parent) { it.parent }.forEach { driver.fileInfoManager.getChildrenResult(it, true) }
        onEdt { f.pane.tree.selectionPath = f.pane.treeModel.getTreePath(conn.innerId, path) }
        f.perform("BigDataTools.Rfs.ShowFileInfo").isEnabled
      }
      var shown: JDialog? = null
      // The dialog is found among all windows by its title, and the match is kept in shown for use
      // after the wait.
      waitFor("the file info") { onEdt { Window.getWindows().filterIsInstance<JDialog>().singleOrNull { it.isShowing && it.title == "Info: v.txt" } }.also { shown = it } != null }
      val dialog = shown!!
      try {
        val table = onEdt {
          // The versions table is created on the Versions tab, so that tab is selected before the
          // table whose first column is Version is looked up.
          components(dialog).filterIsInstance<JTabbedPane>().single().run { selectedIndex = indexOfTab("Versions") }
          components(dialog).filterIsInstance<TableView<*>>().single { it.getColumnName(0) == "Version" }
        }
        waitFor("the two versions") { onEdt { table.rowCount } == 2 }
        // Restore copies the older version over the object, asking nothing (an overwrite question would be skipped)
        synchronized(Messages.shown) { Messages.shown.clear() }
        Messages.testAnswers = Function { 1 }
        onEdt {
          // Row 1 holds the older version, as shown by the content becoming "first" after restore.
          table.setRowSelectionInterval(1, 1)
          val restore = components(dialog).filterIsInstance<JButton>().single { it.text == "Restore Version" }
          assertTrue(restore.isEnabled)
          restore.doClick()
        }
        waitFor("the restored version") { setup.text("restored/v.txt") == "first" }
        // At least two, because the restore adds a new version on top of the two already listed.
        waitFor("the versions listed again") { onEdt { table.rowCount } >= 2 }
        assertEquals(emptyList(), synchronized(Messages.shown) { Messages.shown.toList() })
      }
      finally {
        // Reset and dispose happen even if an assertion fails, so no answer or dialog leaks into
        // later tests.
        Messages.testAnswers = null
        onEdt { dialog.dispose() }
      }
    }
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
  }

  @Test
  fun presignedUrlFetchesTheObjectOfAnS3ConnectionPointedAtTheServerBySettings() {
    // No custom endpoint is set on this connection, so the only way its clients can reach the test
    // server is through this property. It is cleared in finally.
    System.setProperty("aws.endpointUrl", "http://127.0.0.1:$port")
    try {
      val driver = driver(connection<S3ConnectionData>("S3ConnectionGroup") { region = "us-east-1" })
      driver.createBucket("signed", null, false).resultOrThrow()
      driver.getClientForBucket("signed").putObject({ it.bucket("signed").key("a.txt") },
                                                    software.amazon.awssdk.core.sync.RequestBody.fromString("shared"))
      val meta = driver.info("signed/a.txt")!!.meta
      assertTrue(meta.isPresignedUrlSupport())
      val url = assertNotNull(meta.generatePresignedUrl())
      // The URL is fetched with a plain Java stream and no credentials, so the signature inside
      // the URL alone must grant access.
      assertEquals("shared", URI(url).toURL().openStream().use { String(it.readBytes()) })
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
    }
    finally {
      System.clearProperty("aws.endpointUrl")
    }
  }

  @Test
  fun s3UrlOpensTheObjectInTheToolWindow() {
    val conn = s3()
    val setup = driver(conn)
    setup.createBucket("opened", null, false).resultOrThrow()
    setup.getClientForBucket("opened").putObject({ it.bucket("opened").key("x/y.txt") },
                                                 software.amazon.awssdk.core.sync.RequestBody.fromString("y"))
    val opened = HostProjects.openProject(Files.createTempDirectory("project"))
    try {
      val url = "s3://opened/x/y.txt"
      val opener = UrlFileOpener.getAll().single { it.canOpenUrl(url) }
      assertTrue(conn in opener.getConnections(opened))
      opener.openIfRfsViewer(opened, url, conn)
      val path = DriverManager.getDriverById(opened, conn.innerId)!!.createRfsPath("opened/x/y.txt")
      waitFor("the object selected") {
        onEdt {
          // The controller or its pane may not exist yet, so a null tree just keeps the wait
          // polling.
          val tree = BigDataToolWindowController.getInstance(opened)?.mainPane?.tree
          tree?.selectionPath?.let { DriverRfsTreeUtil.getLastDriverNode(it)?.rfsPath } == path
        }
      }
      assertTrue(ToolWindowManager.getInstance(opened).getToolWindow("BigDataToolWindow")!!.isVisible)
    }
    finally {
      // The project is closed and the connection removed even on failure.
      HostProjects.closeProject(opened, false)
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }

  @Test
  fun settingsPagesOfS3AndMinioOpenAndKeepTheirValues() {
    // For each connection type, opening its page and resetting must leave it unmodified, and
    // applying must keep the key-pair credentials and authentication type.
    for (conn in listOf<S3CompatibleConnectionData>(s3(), connection<MinioConnectionData>("MinioConnectionGroup") { endpoint = "http://x:1" })) {
      // The factory is matched by the class of the data it creates, so one loop serves both S3 and
      // MinIO.
      val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.newData().javaClass == conn.javaClass }
      val configurable = onEdt { conn.createConfigurable(project, group).also { it.createComponent(); it.reset() } }
      assertFalse(onEdt { configurable.isModified }, conn.name)
      onEdt { configurable.apply() }
      assertEquals(ACCESS, conn.getCredentials(AwsCompatibleConnectionData.SECRET_KEY_CREDENTIALS)?.userName)
      assertEquals(AuthenticationType.KEY_PAIR.id, conn.activeAuthenticationType)
      onEdt { configurable.disposeUIResources() }
    }
  }

  @Test
  fun minioConnectionListsAndReads() {
    // The MinIO connection points at the same server and must produce a MinioDriver, which lists
    // and reads like the S3 driver.
    val conn = connection<MinioConnectionData>("MinioConnectionGroup") { endpoint = "http://127.0.0.1:$port" }
    assertEquals("Connected", testOnSettingsPage(project, conn))
    val driver = driver(conn)
    assertIs<MinioDriver>(driver)
    driver.createBucket("minio-bucket", null, false).resultOrThrow()
    driver.getClientForBucket("minio-bucket").putObject({ it.bucket("minio-bucket").key("m.txt") },
                                                        software.amazon.awssdk.core.sync.RequestBody.fromString("minio"))
    assertTrue("minio-bucket" in driver.names(""))
    assertEquals("minio", driver.text("minio-bucket/m.txt"))
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
  }

  companion object {
    /**
     * The server process is started with these keys, so connections built with any other secret
     * fail signing.
     */
    private const val ACCESS = "test-access"
    private const val SECRET = "test-secret"
  }
}

package org.com.jetbrains.bigdatatools.gcs

import com.google.cloud.storage.StorageClass
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.bigdatatools.common.rfs.LocalFolder
import com.jetbrains.bigdatatools.common.rfs.context
import com.jetbrains.bigdatatools.common.rfs.deleteShown
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.testOnSettingsPage
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthManager
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthType
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import com.sun.net.httpserver.HttpServer
import org.jetbrains.hdfsplugin.hdfs.settings.GCSConnectionData
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import servers.gcs.GcsServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.security.KeyPairGenerator
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * The GCS jobs against the Cloud Storage stand-in server (stubs/servers, servers.gcs.GcsServer) that this test starts,
 * signed in with a service-account file, anonymously, or with an account of the gcloud stand-in
 * (stubs/google-cloud-sdk, put on the PATH with its state folder by the surefire configuration).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class GcsStorageJobsTest {
  private lateinit var server: HttpServer
  private var port = 0
  private val project get() = ProjectManager.getInstance().defaultProject

  @BeforeAll
  fun startServer() {
    port = ServerSocket(0).use { it.localPort }
    server = GcsServer.start(port, listOf(PROJECT))
  }

  @AfterAll
  fun stopServer() {
    server.stop(0)
  }

  private fun messages(t: Throwable?) = generateSequence(t) { it.cause }.mapNotNull { it.message }.joinToString(" ")

  private fun gcs(auth: GcloudAuthType, setup: GCSConnectionData.() -> Unit = {}): GCSConnectionData {
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "GCSConnectionGroup" }
    return (group.createBlankData() as GCSConnectionData).apply {
      name = "test gcs ${auth.id}"
      authType = auth.id
      customUrl = "http://127.0.0.1:$port"
      projectId = PROJECT
      isBucketSourceCustom = false
      setup()
    }
  }

  /** A service-account credential file whose token address is the stand-in server. */
  private fun credentialFile(): File {
    val key = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private
    val pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(key.encoded) +
              "\n-----END PRIVATE KEY-----\n"
    val json = """{"type": "service_account", "project_id": "$PROJECT", "private_key_id": "k1",
      |"private_key": "${pem.replace("\n", "\\n")}", "client_email": "robot@$PROJECT.iam.gserviceaccount.com",
      |"client_id": "1", "token_uri": "http://127.0.0.1:$port/token"}""".trimMargin()
    return Files.createTempFile("service-account", ".json").toFile().apply { writeText(json) }
  }

  private fun test(conn: ConnectionData) = testOnSettingsPage(project, conn)

  private fun driver(conn: GCSConnectionData): GcsDriver {
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    val driver = DriverManager.getDriverById(project, conn.innerId) as GcsDriver
    assertEquals(ConnectedConnectionStatus, driver.refreshConnection(true))
    return driver
  }

  private fun GcsDriver.info(path: String) = getFileStatus(createRfsPath(path), true).resultOrThrow() as GcsFileInfo?

  private fun GcsDriver.text(path: String) = info(path)!!.readStream(0, null).resultOrThrow().use { String(it.readBytes()) }

  private fun GcsDriver.names(path: String) =
    listStatus(createRfsPath(path), force = true, withIndicator = false).resultOrThrow().fileInfos!!.map { it.name }

  private fun GcsDriver.keys(bucket: String) = gcs.list(bucket).iterateAll().map { it.name }

  @Test
  fun testConnectionWithACredentialFileAndAnonymously() {
    assertEquals("Connected", test(gcs(GcloudAuthType.CREDENTIAL_FILE) { jsonLocation = credentialFile().path }))
    assertEquals("Connected", test(gcs(GcloudAuthType.ANON)))
  }

  @Test
  fun aMissingCredentialFileGivesItsError() {
    val missing = File(Files.createTempDirectory("gone").toFile(), "key.json").path
    val error = test(gcs(GcloudAuthType.CREDENTIAL_FILE) { jsonLocation = missing })
    assertTrue(missing in error, error)
  }

  @Test
  fun gcloudAccountsAreListedAndTheChosenOneConnects() {
    val config = File(System.getenv("CLOUDSDK_CONFIG"))
    config.deleteRecursively()
    for (account in listOf("alice@example.com", "bob@example.com")) {
      assertEquals(0, ProcessBuilder("gcloud", "auth", "login", account).start().waitFor())
    }
    val manager = GcloudAuthManager.getInstance()
    manager.refreshUserList()
    assertEquals(listOf("alice@example.com", "bob@example.com"), manager.getCachedUsers().map { it.account })
    assertEquals("bob@example.com", manager.getActiveUser()?.account)

    manager.changeAccount(manager.getCachedUsers().first())
    assertEquals("alice@example.com", manager.getActiveUser()?.account)
    assertTrue("alice@example.com" in manager.getStatus().msg, manager.getStatus().msg)
    assertTrue(File(config, "stand-in-state.json").readText().contains("\"active\": \"alice@example.com\""))
    assertEquals("Connected", test(gcs(GcloudAuthType.ACCOUNT)))
  }

  @Test
  fun bucketAndObjectJobs() {
    val driver = driver(gcs(GcloudAuthType.ANON))
    driver.createBucket("jobs-a", StorageClass.STANDARD, false).resultOrThrow()
    driver.createBucket("jobs-b", StorageClass.STANDARD, false).resultOrThrow()
    assertTrue(driver.names("").containsAll(listOf("jobs-a", "jobs-b")), driver.names("").toString())
    val invalid = driver.createBucket("Bad_Name", StorageClass.STANDARD, false)
    assertTrue("Invalid bucket name" in messages(invalid.exceptionOrNull()), messages(invalid.exceptionOrNull()))

    val disk = LocalFolder("disk")
    RfsCopyPasteManager.uploadFromDisk(null, listOf(disk.file("up.txt", "hello gcs")), driver.createRfsPath("jobs-a/dir/"), driver)
    assertEquals("hello gcs", driver.text("jobs-a/dir/up.txt"))
    assertEquals(listOf("dir"), driver.names("jobs-a/"))

    val download = LocalFolder("download")
    val uploaded = driver.info("jobs-a/dir/up.txt")!!
    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(uploaded), download.driver, download.driver.root, false, null,
                                                           emptyMap(), context()))
    assertEquals("hello gcs", File(download.root, "up.txt").readText())

    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(uploaded), driver, driver.createRfsPath("jobs-b/"), false, null,
                                                           emptyMap(), context()))
    assertEquals("hello gcs", driver.text("jobs-b/up.txt"))
    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(driver.info("jobs-b/up.txt")!!), driver,
                                                           driver.createRfsPath("jobs-a/"), true, null, emptyMap(), context()))
    assertEquals("hello gcs", driver.text("jobs-a/up.txt"))
    assertEquals(emptyList(), driver.keys("jobs-b"))

    assertEquals(listOf("up.txt"), deleteShown(driver.info("jobs-a/dir/")!!))
    assertEquals(listOf("up.txt"), driver.keys("jobs-a"))
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  @Test
  fun metadataShows() {
    val driver = driver(gcs(GcloudAuthType.ANON))
    driver.createBucket("meta", StorageClass.STANDARD, true).resultOrThrow()
    val disk = LocalFolder("disk")
    RfsCopyPasteManager.uploadFromDisk(null, listOf(disk.file("m.txt", "first")), driver.createRfsPath("meta/"), driver)
    val file = driver.info("meta/m.txt")!!
    assertEquals(5, file.length)
    assertEquals("STANDARD", file.objectInfo?.storageClass)
    file.meta.updateTags(listOf(RfsTag("team", "data")))
    assertEquals(listOf(RfsTag("team", "data")), driver.info("meta/m.txt")!!.meta.tags)
    assertEquals("Enabled", driver.info("meta/")!!.meta.bucketVersioningConfiguration)
    assertTrue(file.meta.url!!.endsWith("/b/meta/o/m.txt"), file.meta.url)
    val columns = driver.metaInfoProvider.getAllTableColumns().map { it.name }
    assertTrue(columns.containsAll(listOf("Storage Class", "Metadata")), columns.toString())
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  @Test
  fun versionsOfAFileAreOnlyItsOwn() {
    val driver = driver(gcs(GcloudAuthType.ANON))
    driver.createBucket("versions", StorageClass.STANDARD, true).resultOrThrow()
    val disk = LocalFolder("disk")
    RfsCopyPasteManager.uploadFromDisk(null, listOf(disk.file("v.txt", "one"), disk.file("v.txt.bak", "two")),
                                       driver.createRfsPath("versions/"), driver)
    val versions = driver.storageController.getVersions(driver.info("versions/v.txt")!!.path, null, 10)!!.versions
    assertEquals(setOf("v.txt"), versions.map { it.key }.toSet(), versions.toString())
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  @Test
  fun settingsPageOpensAndKeepsItsValues() {
    val conn = gcs(GcloudAuthType.ANON)
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "GCSConnectionGroup" }
    val configurable = onEdt { conn.createConfigurable(project, group).also { it.createComponent(); it.reset() } }
    assertFalse(onEdt { configurable.isModified })
    onEdt { configurable.apply() }
    assertEquals(GcloudAuthType.ANON.id, conn.authType)
    assertEquals("http://127.0.0.1:$port", conn.customUrl)
    onEdt { configurable.disposeUIResources() }
  }

  companion object {
    private const val PROJECT = "bdt-project"
  }
}

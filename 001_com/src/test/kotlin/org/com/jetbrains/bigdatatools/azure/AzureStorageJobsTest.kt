package org.com.jetbrains.bigdatatools.azure

import com.azure.storage.common.StorageSharedKeyCredential
import com.azure.storage.common.sas.AccountSasPermission
import com.azure.storage.common.sas.AccountSasResourceType
import com.azure.storage.common.sas.AccountSasService
import com.azure.storage.common.sas.AccountSasSignatureValues
import com.azure.storage.blob.BlobServiceClientBuilder
import com.intellij.credentialStore.Credentials
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.components.DslLabel
import com.jetbrains.bigdatatools.azure.common.auth.models.AzureAuthentication
import com.jetbrains.bigdatatools.common.rfs.LocalFolder
import com.jetbrains.bigdatatools.common.rfs.context
import com.jetbrains.bigdatatools.common.rfs.deleteShown
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details.getComponent
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.testOnSettingsPage
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.jetbrains.hdfsplugin.hdfs.settings.AzureConnectionData
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import java.awt.Component
import java.awt.Container
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.time.OffsetDateTime
import javax.swing.JLabel
import javax.swing.text.JTextComponent
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * The Azure Blob jobs against Azurite, the Azure Storage emulator (npm, installed under stubs/servers/azurite), which this
 * test starts on a free port.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AzureStorageJobsTest {
  private lateinit var server: Process
  private var port = 0
  private val project get() = ProjectManager.getInstance().defaultProject
  private val endpoint get() = "http://127.0.0.1:$port/$ACCOUNT"

  @BeforeAll
  fun startServer() {
    port = ServerSocket(0).use { it.localPort }
    val log = Files.createTempFile("azurite", ".log").toFile()
    server = ProcessBuilder(File("../stubs/servers/azurite/node_modules/.bin/azurite-blob").absolutePath,
                            "--blobHost", "127.0.0.1", "--blobPort", "$port", "--inMemoryPersistence", "--disableTelemetry",
                            "--skipApiVersionCheck", "--loose")
      .redirectErrorStream(true).redirectOutput(log).start()
    waitFor("Azurite (${log.path})") { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
  }

  @AfterAll
  fun stopServer() {
    server.destroy()
  }

  private fun messages(t: Throwable?) = generateSequence(t) { it.cause }.mapNotNull { it.message }.joinToString(" ")

  /** A connection made as the settings page makes it: from the registered group, all containers of the account. */
  private fun connection(auth: AzureAuthentication, setup: AzureConnectionData.() -> Unit): AzureConnectionData {
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "AzureConnectionGroup" }
    return (group.createBlankData() as AzureConnectionData).apply {
      name = "test azure ${auth.name}"
      activeAuthenticationType = auth.id
      endpoint = this@AzureStorageJobsTest.endpoint
      isBucketSourceFromWorkspace = true
      setup()
    }
  }

  private fun withKey(key: String = KEY) = connection(AzureAuthentication.USERNAME_AND_KEY) {
    usernameV2 = Credentials(ACCOUNT)
    keyV2 = Credentials(key)
  }

  private fun test(conn: ConnectionData) = testOnSettingsPage(project, conn)

  private fun driver(conn: AzureConnectionData): AzureDriver {
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    val driver = DriverManager.getDriverById(project, conn.innerId) as AzureDriver
    assertEquals(ConnectedConnectionStatus, driver.refreshConnection(true))
    return driver
  }

  private fun AzureDriver.info(path: String) = getFileStatus(createRfsPath(path), true).resultOrThrow() as AzureFileInfo?

  private fun AzureDriver.text(path: String) = info(path)!!.readStream(0, null).resultOrThrow().use { String(it.readBytes()) }

  private fun AzureDriver.names(path: String) =
    listStatus(createRfsPath(path), force = true, withIndicator = false).resultOrThrow().fileInfos!!.map { it.name }

  private fun AzureDriver.blobs(container: String) = getContainerClient(container).listBlobs().map { it.name }

  @Test
  fun testConnectionWithKeyConnectionStringAndSasTokenAndWrongKeyGivesTheServicesError() {
    assertEquals("Connected", test(withKey()))
    val connectionString = "DefaultEndpointsProtocol=http;AccountName=$ACCOUNT;AccountKey=$KEY;BlobEndpoint=$endpoint;"
    assertEquals("Connected", test(connection(AzureAuthentication.CONNECTION_STRING) {
      connectionStringV2 = Credentials(connectionString)
    }))
    val sas = BlobServiceClientBuilder().endpoint(endpoint).credential(StorageSharedKeyCredential(ACCOUNT, KEY)).buildClient()
      .generateAccountSas(AccountSasSignatureValues(OffsetDateTime.now().plusHours(1), AccountSasPermission.parse("rwdlac"),
                                                    AccountSasService.parse("b"), AccountSasResourceType.parse("sco")))
    assertEquals("Connected", test(connection(AzureAuthentication.SAS_TOKEN) { tokenV2 = Credentials(sas) }))

    val wrongKey = KEY.replaceRange(0, 4, "AAAA")
    val error = test(withKey(wrongKey))
    assertTrue("AuthorizationFailure" in error, error)
  }

  @Test
  fun containerAndBlobJobs() {
    val driver = driver(withKey())
    driver.createBucket("jobs-a", null).resultOrThrow()
    driver.createBucket("jobs-b", null).resultOrThrow()
    assertTrue(driver.names("").containsAll(listOf("jobs-a", "jobs-b")), driver.names("").toString())
    assertTrue("ContainerAlreadyExists" in messages(driver.createBucket("jobs-a", null).exceptionOrNull()))

    val disk = LocalFolder("disk")
    RfsCopyPasteManager.uploadFromDisk(null, listOf(disk.file("up.txt", "hello azure")), driver.createRfsPath("jobs-a/dir/"), driver)
    assertEquals("hello azure", driver.text("jobs-a/dir/up.txt"))
    assertEquals(listOf("up.txt"), driver.names("jobs-a/dir/"))

    val download = LocalFolder("download")
    val uploaded = driver.info("jobs-a/dir/up.txt")!!
    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(uploaded), download.driver, download.driver.root, false, null,
                                                           emptyMap(), context()))
    assertEquals("hello azure", File(download.root, "up.txt").readText())

    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(uploaded), driver, driver.createRfsPath("jobs-b/"), false, null,
                                                           emptyMap(), context()))
    assertEquals("hello azure", driver.text("jobs-b/up.txt"))

    assertEquals(emptyList(), deleteShown(driver.info("jobs-a/dir/")!!))
    assertEquals(emptyList(), driver.blobs("jobs-a"))
    assertTrue("jobs-b" !in deleteShown(driver.info("jobs-b/")!!))
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  @Test
  fun downloadOverALongerLocalFileLeavesOnlyTheBlobsBytes() {
    val driver = driver(withKey())
    driver.createBucket("over", null).resultOrThrow()
    RfsCopyPasteManager.uploadFromDisk(null, listOf(LocalFolder("disk").file("o.txt", "new")), driver.createRfsPath("over/"), driver)
    val download = LocalFolder("download")
    download.file("o.txt", "an older and longer local file")
    assertEquals(emptyList(), RfsCopyPasteManager.copyMove(null, listOf(driver.info("over/o.txt")!!), download.driver, download.driver.root,
                                                           false, null, emptyMap(), context()))
    assertEquals("new", File(download.root, "o.txt").readText())
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  @Test
  fun blobAndContainerMetadataShow() {
    val driver = driver(withKey())
    driver.createBucket("meta", null).resultOrThrow()
    RfsCopyPasteManager.uploadFromDisk(null, listOf(LocalFolder("disk").file("m.csv", "a,b")), driver.createRfsPath("meta/"), driver)

    val blob = driver.info("meta/m.csv")!!
    blob.meta.updateTags(listOf(RfsTag("team", "data")))
    assertEquals(listOf(RfsTag("team", "data")), driver.info("meta/m.csv")!!.meta.tags)
    val container = driver.info("meta/")!!
    container.meta.updateTags(listOf(RfsTag("owner", "bdt")))
    assertEquals(listOf(RfsTag("owner", "bdt")), driver.info("meta/")!!.meta.tags)
    assertTrue("/$ACCOUNT/meta/m.csv" in blob.meta.url!!, blob.meta.url)
    RfsCopyPasteManager.uploadFromDisk(null, listOf(LocalFolder("disk").file("f.txt")), driver.createRfsPath("meta/d/"), driver)
    val folderUrl = driver.info("meta/d/")!!.meta.url
    assertTrue("/$ACCOUNT/meta/d" in folderUrl!!, folderUrl)

    val path = driver.createRfsPath("meta/m.csv")
    driver.fileInfoManager.getChildrenResult(path.parent!!, true)
    waitFor("the blob's info") { driver.fileInfoManager.getCachedFileInfo(path)?.result != null }
    val disposable = Disposer.newDisposable()
    val shown = onEdt {
      val node = DriverFileRfsTreeNode(project, path, driver)
      texts(driver.metaInfoProvider.getFileDetails(node, disposable).getComponent())
    }
    Disposer.dispose(disposable)
    assertTrue(listOf("meta", "m.csv", "BlockBlob").all { it in shown }, shown.toString())
    RfsConnectionDataManager.getInstance()!!.removeConnection(null, driver.connectionData)
  }

  @Test
  fun settingsPageKeepsItsValuesAndShowsTheAccountSignInStatus() {
    val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "AzureConnectionGroup" }
    val keyed = withKey()
    val configurable = onEdt { keyed.createConfigurable(project, group).also { it.createComponent(); it.reset() } }
    assertFalse(onEdt { configurable.isModified })
    onEdt { configurable.apply() }
    assertEquals(KEY, keyed.keyV2?.userName)
    assertEquals(AzureAuthentication.USERNAME_AND_KEY.id, keyed.activeAuthenticationType)
    onEdt { configurable.disposeUIResources() }

    val account = (group.createBlankData() as AzureConnectionData)
    val accountPage = onEdt { account.createConfigurable(project, group) }
    val status = onEdt { all(accountPage.createComponent()!!).filterIsInstance<DslLabel>().single().also { accountPage.reset() } }
    waitFor("the sign-in status") { "Not signed in" in onEdt { status.text } }
    onEdt { accountPage.disposeUIResources() }
  }

  private fun all(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components?.flatMap { all(it) } ?: emptyList())

  private fun texts(c: Component): List<String> = when (c) {
    is JLabel -> listOf(c.text ?: "")
    is JTextComponent -> listOf(c.text ?: "")
    else -> emptyList()
  } + ((c as? Container)?.components?.flatMap { texts(it) } ?: emptyList())

  companion object {
    private const val ACCOUNT = "devstoreaccount1"

    /** Azurite's fixed development account key (from Azurite's own README). */
    private const val KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw=="
  }
}

/*
 * Starts the S3 server as a separate JVM on port 443, builds a Linode connection through its
 * registered connection factory and checks it end to end against that server. The test skips
 * unless it runs with a hosts file and can bind 443. It then waits for the server's ready line in
 * its log before setting the trust store, because the trust file is read from the data folder
 * handed to the server. The connection is checked on the settings page and registered so
 * DriverManager can hand out its LinodeDriver. It then creates a bucket, uploads an object and
 * reads it back, and the server process is stopped whether or not the checks pass.
 */
package org.com.jetbrains.bigdatatools.linode

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.testOnSettingsPage
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.com.jetbrains.bigdatatools.aws.s3.S3FileInfo
import org.jetbrains.hdfsplugin.hdfs.settings.LinodeConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.LinodeRegions
import org.junit.jupiter.api.Assumptions.assumeTrue
import servers.s3.S3Server
import software.amazon.awssdk.core.sync.RequestBody
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * A Linode connection as the plug-in builds it (endpoint https://us-east-1.linodeobjects.com, made from its region)
 * against the S3 server serving https on port 443, pointed there by settings only: the surefire execution
 * "fixed-endpoints" starts this JVM with -Djdk.net.hosts.file (the endpoint's name on this machine) and the test
 * trusts the server's certificate through javax.net.ssl.trustStore, as the README's start command does.
 */
class LinodeFixedEndpointTest {
  @Test
  fun linodeConnectionReachesTheServerThroughTheRedirectSettings() {
    assumeTrue(System.getProperty("jdk.net.hosts.file") != null, "runs in the fixed-endpoints execution")
    // Binding loopback 443 and closing it at once probes the port; on many systems ports under
    // 1024 need root, and a failure here skips the test instead of failing it.
    assumeTrue(runCatching { ServerSocket(443, 1, InetAddress.getLoopbackAddress()).close() }.isSuccess, "port 443 is taken or needs root")
    val data = Files.createTempDirectory("s3-data")
    val log = Files.createTempFile("s3server", ".log").toFile()
    // The child JVM's classpath is the location S3Server was loaded from (a jar or a classes
    // folder), followed by the classpath recorded in the s3server.classpath resource.
    val launcher = Path.of(S3Server::class.java.protectionDomain.codeSource.location.toURI()).toString()
    val classpath = S3Server::class.java.getResource("/s3server.classpath")!!.readText().trim()
    // Arguments are a free port (found by binding port 0 and releasing it), the data folder, the
    // two credentials and 443. Output and errors go to one log file, which the wait below reads.
    val server = ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                                "-cp", launcher + File.pathSeparator + classpath, S3Server::class.java.name,
                                "${ServerSocket(0).use { it.localPort }}", data.toString(), ACCESS, SECRET, "443")
      .redirectErrorStream(true).redirectOutput(log).start()
    try {
      // Ends as soon as the server logs its ready line or dies; if it died, the assertion below
      // fails with the log as its message.
      waitFor("the S3 server (${log.path})") { "S3 ready" in log.readText() || !server.isAlive }
      assertTrue(server.isAlive, log.readText())
      System.setProperty("javax.net.ssl.trustStore", data.resolve("tls-trust.p12").toString())
      System.setProperty("javax.net.ssl.trustStorePassword", "s3server")

      val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == "LinodeConnectionGroup" }
      val conn = (group.createBlankData() as LinodeConnectionData).apply {
        name = "test linode"
        region = LinodeRegions.US_EAST.id
        activeAuthenticationType = AuthenticationType.KEY_PAIR.id
        setCredentials(Credentials(ACCESS, SECRET), AwsCompatibleConnectionData.SECRET_KEY_CREDENTIALS)
        isBucketSourceCustom = false
      }
      assertEquals("Connected", testOnSettingsPage(ProjectManager.getInstance().defaultProject, conn))
      // The connection is added so that the driver can be looked up by its innerId.
      RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
      val driver = DriverManager.getDriverById(ProjectManager.getInstance().defaultProject, conn.innerId) as LinodeDriver
      assertEquals(ConnectedConnectionStatus, driver.refreshConnection(true))
      driver.createBucket("linode-bucket", null, false).resultOrThrow()
      driver.getClientForBucket("linode-bucket").putObject({ it.bucket("linode-bucket").key("l.txt") }, RequestBody.fromString("linode"))
      val file = driver.getFileStatus(driver.createRfsPath("linode-bucket/l.txt"), true).resultOrThrow() as S3FileInfo
      assertEquals("linode", file.readStream(0, null).resultOrThrow().use { String(it.readBytes()) })
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
    finally {
      // waitFor after destroy makes sure the process has exited before the test returns.
      server.destroy()
      server.waitFor()
    }
  }

  companion object {
    private const val ACCESS = "test-access"
    private const val SECRET = "test-secret"
  }
}

/*
 * Builds connections, drivers and browser links for services on an EMR cluster's master node. The
 * connection builders and openInBrowser first require a running cluster. They then pick the master
 * address: the public DNS name plus a registered SSH config (key-pair login as "hadoop"), or, when
 * no public DNS name exists, the master's private IP once the user agrees. That address fills a %s
 * format template, RfsConnectionFactory turns it into connection data, and a final dialog either
 * registers that data or opens the settings editor. Dialogs block the caller through
 * invokeAndWaitIfNeeded, and new drivers refresh on a pooled thread.
 */
package org.com.jetbrains.bigdatatools.aws.emr.dependend.drivers

import com.intellij.CommonBundle
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.remote.AuthType
import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshUiData
import com.jetbrains.bigdatatools.common.connection.tunnel.BdtSshTunnelService
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.jetbrains.bigdatatools.common.settings.ConnectionSettings
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionFactory
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDriver
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionData
import java.time.Duration
import java.util.Locale
import javax.swing.JComponent
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AwsAuthUtil
import org.com.jetbrains.bigdatatools.aws.emr.data.EmrDataManager
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterAppInfo
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInstanceInfo
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionData
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrSshSettingsConfigurable
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.controllers.isRunning
import org.com.jetbrains.bigdatatools.aws.emr.util.EmrMessagesBundle
import org.com.jetbrains.bigdatatools.aws.s3.S3Driver
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionGroup
import org.jetbrains.hdfsplugin.hdfs.settings.S3ConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.S3ConnectionGroup
import software.amazon.awssdk.services.emr.model.Cluster
import software.amazon.awssdk.services.emr.model.ClusterState
import software.amazon.awssdk.services.emr.model.InstanceGroupType

object EmrDriversCreator {
  private val logger = Logger.getInstance(this::class.java)
  /**
   * Every driver made by createSftpDriver gets this same innerId.
   */
  private const val TEMP_SFTP_DRIVER_ID = "SftpFileChooser"

  /**
   * Compare these against askOpenOrCreate's result: 0 stands for the first (create) button and 1
   * for the second (open in browser) button.
   */
  const val CREATE = 0
  const val OPEN_IN_BROWSER = 1

  /**
   * Shows the three-button question on the UI thread, waits for the answer and returns the raw
   * button code. Any value other than CREATE or OPEN_IN_BROWSER, such as the cancel code, means
   * the user backed out. connType is placed before appName in the message and defaults to empty.
   */
  fun askOpenOrCreate(project: Project, appName: String, connType: String = ""): Int {
    return invokeAndWaitIfNeeded {
      Messages.showYesNoCancelDialog(project,
                                     EmrMessagesBundle.message("create.connection.or.open.message", connType, appName),
                                     "",
                                     EmrMessagesBundle.message("create.connection.confirmation.ok"),
                                     EmrMessagesBundle.message("create.connection.confirmation.browser"),
                                     CommonBundle.getCancelButtonText(),
                                     Messages.getQuestionIcon())
    }
  }

  /**
   * Returns true only for the OK button; Cancel or closing the dialog gives false.
   */
  fun askConfirmation(project: Project, appName: String, connType: String = ""): Boolean {
    val res = invokeAndWaitIfNeeded {
      Messages.showOkCancelDialog(project,
                                  EmrMessagesBundle.message("create.connection.confirmation.message", connType, appName),
                                  EmrMessagesBundle.message("create.connection.confirmation.title"),
                                  EmrMessagesBundle.message("create.connection.confirmation.ok"),
                                  CommonBundle.getCancelButtonText(),
                                  Messages.getQuestionIcon())
    }
    return res == Messages.OK
  }

  /**
   * Makes an S3 driver for the EMR connection's region and primary credentials without registering
   * any connection. The refresh runs in the background, so the driver is returned before its first
   * refresh ends.
   */
  fun createInnerS3Driver(project: Project?, emrConnectionData: EmrConnectionData): S3Driver {
    val data = createS3Connection(emrConnectionData, "")
    // Clears the custom-bucket flag that createS3Connection sets, because the bucket path passed
    // in is empty.
    data.isBucketSourceCustom = false
    val region = emrConnectionData.region
    val credentialsProvider = AwsAuthUtil.getPrimaryAuthentication(emrConnectionData).credentialsProvider
    val s3Driver = S3Driver(project = project,
                            region = region,
                            connectionData = data,
                            credentialsProvider = credentialsProvider)
    executeOnPooledThread { s3Driver.refreshConnection(true) }
    return s3Driver
  }

  /**
   * The path becomes the S3 bucket setting, and registration happens on the UI thread. If
   * RfsConnectionDataManager has no instance, the data is still returned but is not registered.
   */
  fun createS3ConnectionAndInit(project: Project, emrConnectionData: EmrConnectionData, path: String): S3ConnectionData {
    val s3ConnData = createS3Connection(emrConnectionData, path)
    invokeAndWaitIfNeeded {
      RfsConnectionDataManager.getInstance()?.addConnection(project, s3ConnData)
    }
    return s3ConnData
  }

  /**
   * Copies proxy settings, proxy credentials, auth type, profile, the S3 secret key and the region
   * from the EMR data, so S3 reaches AWS the same way EMR does. Every call names the result "EMR
   * Logs".
   */
  private fun createS3Connection(emrConnectionData: EmrConnectionData, path: String): S3ConnectionData {
    val s3ConnData = S3ConnectionGroup().createBlankData()
    s3ConnData.name = "EMR Logs"
    s3ConnData.proxyEnableType = emrConnectionData.proxyEnableType
    s3ConnData.proxyHost = emrConnectionData.proxyHost
    s3ConnData.proxyPort = emrConnectionData.proxyPort
    s3ConnData.proxyAuthEnabled = emrConnectionData.proxyAuthEnabled
    s3ConnData.proxyWorkstation = emrConnectionData.proxyWorkstation
    s3ConnData.nonProxyHosts = emrConnectionData.nonProxyHosts
    s3ConnData.isDisableSocketProxy = emrConnectionData.isDisableSocketProxy
    s3ConnData.proxyDomain = emrConnectionData.proxyDomain
    s3ConnData.isPreemptiveBasicProxyAuth = emrConnectionData.isPreemptiveBasicProxyAuth
    // Credentials are read and stored under the same key, so the S3 data finds them where the EMR
    // data kept them.
    s3ConnData.setCredentials(emrConnectionData.getCredentials("proxy.auth.credentials"), "proxy.auth.credentials")

    s3ConnData.activeAuthenticationType = emrConnectionData.activeAuthenticationType
    s3ConnData.profileName = emrConnectionData.profileName
    s3ConnData.profileCredentialsPath = emrConnectionData.profileCredentialsPath
    s3ConnData.setCredentials(emrConnectionData.getCredentials("S3 basic credentials secret key"), "S3 basic credentials secret key")
    s3ConnData.region = emrConnectionData.region
    s3ConnData.isBucketSourceCustom = true
    s3ConnData.bucket = path
    return s3ConnData
  }


  /**
   * These wrappers differ only in group id, name prefix and extra data. The name becomes prefix +
   * space + cluster name, e.g. "HiveMetastore C" for a cluster named C.
   */
  fun createHiveConnection(dataManager: EmrDataManager,
                           project: Project,
                           clusterInfo: Cluster,
                           url: String,
                           parentComponent: JComponent?): ConnectionData? {
    return createConnectionData(dataManager, url, clusterInfo, project, "HiveMetastoreConnections", "HiveMetastore",
                                parentComponent = parentComponent, additionalData = emptyMap())
  }

  fun createFlinkConnection(dataManager: EmrDataManager,
                            project: Project,
                            clusterInfo: Cluster,
                            url: String,
                            parentComponent: JComponent?): ConnectionData? {
    return createConnectionData(dataManager, url, clusterInfo, project, "FlinkConnections", "Flink History",
                                parentComponent = parentComponent, additionalData = emptyMap())
  }

  fun createZeppelinConnection(dataManager: EmrDataManager,
                               project: Project,
                               clusterInfo: Cluster,
                               urlTemplate: String,
                               parentComponent: JComponent?): ConnectionData? {
    // Zeppelin also gets Spark, Hadoop and Scala versions taken from the cluster description.
    return createConnectionData(dataManager, urlTemplate, clusterInfo, project, "ZeppelinConnections", "Zeppelin",
                                parentComponent = parentComponent, additionalData = getZeppelinVersionInfo(clusterInfo))
  }

  fun createSftpConnection(dataManager: EmrDataManager,
                           project: Project,
                           clusterInfo: Cluster,
                           instanceInfo: EmrClusterInstanceInfo,
                           parentComponent: JComponent?): ConnectionData? {
    val publicUrl = instanceInfo.publicUrl
    // Locale.ROOT keeps the lower-casing independent of the user's default locale.
    val type = instanceInfo.type.name.toLowerCase(Locale.ROOT)
    // The instance's public URL is used as the template; String.format returns text without a
    // format specifier unchanged.
    return createConnectionData(dataManager, publicUrl, clusterInfo, project,
                                "SftpConnections", "$type ${instanceInfo.id}", emptyMap(), parentComponent = parentComponent)
  }

  fun createSparkHistoryConnection(dataManager: EmrDataManager,
                                   project: Project,
                                   clusterInfo: Cluster,
                                   urlTemplate: String,
                                   parentComponent: JComponent?): ConnectionData? {
    return createConnectionData(dataManager, urlTemplate, clusterInfo, project,
                                "SparkMonitoringConnections", "Spark History", emptyMap(), parentComponent)
  }

  /**
   * Opens a cluster web UI. With a public DNS name, the template is formatted with that name and
   * routed through an SSH tunnel. Otherwise it uses the private IP, if the user agrees. Any null
   * step (no key file, no tunnel, no IP, user refusal) ends the method without opening anything.
   */
  fun openInBrowser(project: Project?,
                    appInfo: EmrClusterAppInfo,
                    cluster: Cluster,
                    dataManager: EmrDataManager,
                    parentComponent: JComponent?) {
    if (checkIsClusterDisabledAndShowError(cluster, project)) return

    val tunnelledUri: String
    if (cluster.isPublicIpAvailable()) {
      val configId = registerSshConfigId(project, cluster, parentComponent) ?: return
      val uri = String.format(appInfo.urlTemplate, cluster.masterPublicDnsName())
      val tunnelHandler = BdtSshTunnelService.createIfRequired(project, ConnectionSshTunnelData(true, configId), uri, uri, false) ?: return
      // Ties the tunnel's lifetime to dataManager, so the tunnel outlives this call and closes
      // when the data manager is disposed.
      Disposer.register(dataManager, tunnelHandler)
      tunnelledUri = tunnelHandler.tunnelledUri
    }
    else {
      val privateIp = askOpenForPrivateIp(dataManager, cluster, project) ?: return
      tunnelledUri = "http://" + String.format(appInfo.urlTemplate, privateIp)
    }

    // Opens the browser later on the UI thread, so this method returns first.
    invokeLater {
      BrowserUtil.browse(tunnelledUri)
    }
  }

  fun createHadoopMonitoringConnection(dataManager: EmrDataManager,
                                       project: Project,
                                       clusterInfo: Cluster,
                                       url: String,
                                       parentComponent: JComponent?): ConnectionData? {
    return createConnectionData(dataManager, url, clusterInfo, project, "HadoopMonitoringConnections", "YARN",
                                additionalData = emptyMap(), parentComponent = parentComponent)
  }

  fun createHdfsConnection(dataManager: EmrDataManager,
                           project: Project,
                           clusterInfo: Cluster,
                           url: String,
                           parentComponent: JComponent?): ConnectionData? {
    return createConnectionData(dataManager, url, clusterInfo, project, HdfsJavaConnectionGroup.ID, "HDFS",
                                additionalData = mapOf("user" to "hadoop"), parentComponent = parentComponent)
  }


  /**
   * Returns null when the cluster is not running, a key file or the private-IP consent is missing,
   * the factory builds nothing, or the user closes the final dialog. Otherwise it returns the
   * registered or edited connection.
   */
  private fun createConnectionData(dataManager: EmrDataManager,
                                   urlTemplate: String,
                                   cluster: Cluster,
                                   project: Project,
                                   connGroupId: String,
                                   connNamePrefix: String,
                                   additionalData: Map<String, String>,
                                   parentComponent: JComponent?): ConnectionData? {

    // For an application-level EMR connection the project is null, so the SSH config and the
    // registered connection are application-level too.
    val projectForDriver = if (dataManager.connectionData.isPerProject) project else null

    // Checked before any SSH setup or dialog, so a stopped cluster only produces the info message.
    if (checkIsClusterDisabledAndShowError(cluster, project)) return null

    // Private-IP connections get no SSH config id; they use the private address directly.
    val sshConnectionId = if (cluster.isPublicIpAvailable()) {
      registerSshConfigId(projectForDriver, cluster, parentComponent) ?: return null
    }
    else {
      null
    }
    val targetUrl =
      if (cluster.isPublicIpAvailable()) {
        cluster.masterPublicDnsName()
      }
      else {
        askOpenForPrivateIp(dataManager, cluster, project) ?: return null
      }

    val connectionName = connNamePrefix + " " + cluster.name()
    // E.g. template "%s:9083" with host H gives "H:9083".
    val formattedUrl = String.format(urlTemplate, targetUrl)
    val connectionData = RfsConnectionFactory.create(connGroupId,
                                                     dataManager.project,
                                                     connectionName,
                                                     sshConnectionId,
                                                     formattedUrl,
                                                     additionalData) ?: return null

    // The value of this block, taken from the chosen button, is what the method returns.
    return invokeAndWaitIfNeeded {
      val res = Messages.showOkCancelDialog(project, EmrMessagesBundle.message("create.driver.setup.additional.params.msg"),
                                            EmrMessagesBundle.message("create.driver.setup.additional.params.title"),
                                            EmrMessagesBundle.message("create.driver.setup.additional.params.use.default"),
                                            EmrMessagesBundle.message("create.driver.setup.additional.params.open.settings"),
                                            Messages.getQuestionIcon(), null)
      when (res) {
        Messages.OK -> {
          // Default settings: the data is registered at the same scope as the SSH config and
          // returned.
          RfsConnectionDataManager.getInstance()?.addConnection(projectForDriver, connectionData)
          connectionData
        }
        // The second button opens the connection settings
        Messages.CANCEL -> {
          // Throws if no provider matches the group id; connGroupId must be a registered
          // connection factory id.
          val factory = ConnectionSettingProviderEP.getConnectionFactories().find { it.id == connGroupId }
                        ?: error("Group $connGroupId is not found")
          // The settings editor decides whether the data is stored; the lookup by innerId then
          // returns the stored connection, or null if nothing was stored under that id.
          ConnectionSettings.create(project, factory, connectionData, true)
          RfsConnectionDataManager.getInstance()?.getConnectionById(project, connectionData.innerId)
        }
        else -> {
          null
        }
      }
    }
  }

  /**
   * Public reachability is judged only by a non-blank public DNS name; null and blank both count
   * as unavailable.
   */
  private fun Cluster.isPublicIpAvailable() = !this.masterPublicDnsName().isNullOrBlank()


  /**
   * The IP is looked up before the question, so the user is asked only when a master private IP is
   * known. It returns null if there is no IP or the answer is not OK.
   */
  private fun askOpenForPrivateIp(dataManager: EmrDataManager,
                                  cluster: Cluster,
                                  project: Project?): String? {
    val masterPrivateIp = getMasterPrivateIp(dataManager, cluster) ?: return null
    val isOk = invokeAndWaitIfNeeded {
      Messages.showOkCancelDialog(project, EmrMessagesBundle.message("open.by.private.url.message"), CommonBundle.message("title.confirmation"),
                                  CommonBundle.getOkButtonText(), CommonBundle.getCancelButtonText(), Messages.getQuestionIcon()) ==
        Messages.OK
    }
    if (!isOk) return null
    return masterPrivateIp
  }

  private fun getMasterPrivateIp(dataManager: EmrDataManager,
                                 cluster: Cluster): String? {
    val clusterId = cluster.id()
    // Uses whatever data the cluster's instances model already holds; with no data the result is
    // null.
    val instances = dataManager.getClusterInstancesModel(clusterId).data ?: return null
    // The first instance group of type MASTER supplies the address; with none the result is null.
    val info = instances.find { it.type == InstanceGroupType.MASTER }
    return info?.instance?.privateIpAddress()
  }


  /**
   * Returns true when the cluster is not running. A state string missing from knownValues maps to
   * null and also counts as not running. The message is queued with invokeLater, so callers return
   * before it appears.
   */
  private fun checkIsClusterDisabledAndShowError(clusterInfo: Cluster, project: Project?): Boolean {
    val clusterState = ClusterState.knownValues().find { it.name == clusterInfo.status().stateAsString() }
    if (clusterState?.isRunning() != true) {
      invokeLater {
        Messages.showInfoMessage(project,
                                 EmrMessagesBundle.message("emr.create.connection.cluster.failed.message"),
                                 EmrMessagesBundle.message("emr.create.connection.cluster.failed.title"))
      }
      return true
    }
    return false
  }

  /**
   * Missing Spark or Hadoop entries fall back to "2.7.3". Scala comes from the release label's
   * first digit after "emr-": "emr-6.2.0" becomes "6.2.0" and gives "2.12", 5 gives "2.11", 4
   * gives "2.10". Any other label logs an error and uses "2.11".
   */
  private fun getZeppelinVersionInfo(clusterInfo: Cluster): Map<String, String> {
    val sparkVersion = clusterInfo.applications().firstOrNull { it.name() == "Spark" }?.version() ?: "2.7.3"
    val hadoopVersion = clusterInfo.applications().firstOrNull { it.name() == "Hadoop" }?.version() ?: "2.7.3"
    val scalaVersion = when {
      clusterInfo.releaseLabel().removePrefix("emr-").startsWith("6") -> "2.12"
      clusterInfo.releaseLabel().removePrefix("emr-").startsWith("5") -> "2.11"
      clusterInfo.releaseLabel().removePrefix("emr-").startsWith("4") -> "2.10"
      else -> {
        logger.error("Cannot detect Scala version for EMR Version: ${clusterInfo.releaseLabel()}. Please write us!")
        "2.11"
      }
    }

    return mapOf("sparkVersion" to sparkVersion,
                 "hadoopVersion" to hadoopVersion,
                 "scalaVersion" to scalaVersion)
  }

  /**
   * Fetches the cluster details and builds a temporary SFTP connection named "<cluster>-master".
   * When the SSH config is null (key prompt cancelled), the data keeps no sshId. This registration
   * skips the 5-second patch that registerSshConfigId applies. The refresh runs in the background
   * with false, after the driver is returned.
   */
  fun createSftpDriver(project: Project, dataManager: EmrDataManager, clusterId: String, parentComponent: JComponent?): SftpDriver {
    val details = dataManager.getClusterDetails(clusterId).cluster()
    val sshConfig = createSshConfig(project, details, parentComponent)

    val data = SftpConnectionData()
    data.name = "${details.name()}-master"
    data.innerId = TEMP_SFTP_DRIVER_ID
    sshConfig?.let { data.sshId = SshConfigManager.getInstance(project).register(SshUiData(it, true)).config.id }
    val driver = SftpDriver(project, data)
    executeOnPooledThread { driver.refreshConnection(false) }
    return driver
  }


  /**
   * Returns null when no key file is provided. Otherwise it registers the config with
   * SshConfigManager at the given scope, attaches a patch holding a 5-second Duration (its other
   * fields null), and returns the registered config's id.
   */
  private fun registerSshConfigId(project: Project?, cluster: Cluster, parentComponent: JComponent?): String? {
    val config = createSshConfig(project, cluster, parentComponent) ?: return null
    val sshUiData = SshUiData(config, true)
    val registered = SshConfigManager.getInstance(project).register(sshUiData)
    val timeout = Duration.ofSeconds(5)
    registered.config.connectionConfigPatch = SshConnectionConfigPatch(null, timeout, null)
    return registered.config.id
  }

  /**
   * Throws IllegalStateException when the cluster has no EC2 key name. Returns null when the user
   * provides no key file. Fails via error() when the public DNS name is blank, so callers need a
   * public DNS name first. The config uses key-pair auth on port 22 as user "hadoop".
   */
  private fun createSshConfig(project: Project?, cluster: Cluster, parentComponent: JComponent?): SshConfig? {
    val keyName = cluster.ec2InstanceAttributes()?.ec2KeyName()
                  ?: throw IllegalStateException(EmrMessagesBundle.message("create.connection.error.no.key"))
    // The EC2 key name is used to find the stored key file or to ask the user for one.
    val pemFile = EmrSshSettingsConfigurable.getOrAskUserForCredentialFile(project, keyName, parentComponent) ?: return null
    val dnsName = cluster.masterPublicDnsName()?.takeIf { it.isNotBlank() } ?: error("Public DNS name is not available")
    val sshConfig = SshConfig(true)
    sshConfig.host = dnsName
    sshConfig.keyPath = pemFile
    sshConfig.port = 22
    sshConfig.authType = AuthType.KEY_PAIR
    sshConfig.username = "hadoop"
    return sshConfig
  }
}

/*
 * Builds a Hadoop FileSystem connection for the plugin and resolves the root folder the user
 * chose. createConnection resolves the root path, checks the Windows native binaries, builds a
 * Configuration and validates the Kerberos settings. It may then rewrite fs.defaultFS through an
 * SSH tunnel, and logs in and opens the FileSystem under a shared lock. Finally it looks up the
 * root folder as the user extracted from that FileSystem. Most helpers swap the thread context
 * class loader to this class's loader and restore it in a finally block, so Hadoop's reflective
 * class lookups find the plugin's classes.
 */
package org.com.jetbrains.bigdatatools.hdfs.utils

import com.intellij.credentialStore.Credentials
import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.bigdatatools.common.connection.tunnel.BdtSshTunnelService
import com.jetbrains.bigdatatools.common.connection.tunnel.UriTunnelHandler
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.common.rfs.util.withPrefixSlash
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.common.settings.components.BdtPropertyComponent
import com.jetbrains.bigdatatools.common.settings.kerberos.BdtJaasConfig
import com.jetbrains.bigdatatools.common.settings.kerberos.BdtKerberosManager
import com.jetbrains.bigdatatools.common.settings.kerberos.KerberosCacheCallBackHandler
import com.jetbrains.bigdatatools.settings.kerberos.KerberosCallBackHandler
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import javax.security.auth.Subject
import javax.security.auth.login.LoginContext
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.fs.Path
import org.apache.hadoop.hdfs.DistributedFileSystem
import org.apache.hadoop.hdfs.web.WebHdfsFileSystem
import org.apache.hadoop.security.SecurityUtil
import org.apache.hadoop.security.UserGroupInformation
import org.jetbrains.hdfsplugin.hdfs.drivers.WithUgi
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsPropertySource
import org.jetbrains.hdfsplugin.hdfs.settings.model.HdfsKerberosType
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

object HdfsUtils {
  /**
   * Result of createConnection: the open FileSystem, the qualified URI of the resolved root folder
   * as home, the user the root lookup ran as, and the Configuration the FileSystem was built from.
   */
  data class Connection(val fs: FileSystem, @NlsSafe val home: String, val ugi: UserGroupInformation, val config: Configuration)

  /**
   * Turns the configured root into a path relative to the FileSystem home directory, since
   * createConnection appends it to that home. A blank root gives "." (the home itself), "data"
   * stays "data", and an absolute "/data" gets "../.." in front so that it climbs out of a
   * two-level home such as /user/alice/.
   */
  fun formRootPath(connectionData: HdfsJavaConnectionData): String {
    return if (connectionData.rootPath.startsWith("/"))
      "../.." + connectionData.rootPath.withPrefixSlash()
    else if (connectionData.rootPath.isBlank())
      "."
    else
      connectionData.rootPath
  }

  fun createConnection(connectionData: HdfsJavaConnectionData,
                       project: Project?,
                       isTest: Boolean,
                       closeDisposable: Disposable): Connection? {
    val rootPath = formRootPath(connectionData)
    check(rootPath.isNotEmpty()) { HdfsMessagesBundle.message("connection.error.root.path.must.be.non.empty") }
    // Throws before any network work when running on Windows without the native Hadoop binaries.
    checkWinBinaries()
    val config = connectionData.createHadoopConfiguration()
    // Validation runs before any login, so bad principal, keytab, password or JAAS settings fail
    // with a settings message rather than a Hadoop login error.
    validateKerberosSettings(connectionData, config)
    // Must run before createFileSystem, because it may replace fs.defaultFS in config with the
    // tunnelled address that FileSystem.get then connects to.
    setupSshTunnel(connectionData, config, project, isTest, closeDisposable)
    // UserGroupInformation keeps its configuration and login user in static state, so login,
    // FileSystem creation and reading the user are serialised across all connections through
    // initLock.
    val (fileSystem, userGroup) = synchronized(initLock) {
      val fileSystem = createFileSystem(connectionData, config)
      fileSystem to getUserGroupInfo(fileSystem)
    }
    // The caller's context class loader is restored even when the root lookup throws; the new
    // FileSystem is closed then, as no connection keeps it.
    val oldClassLoader = Thread.currentThread().getContextClassLoader()
    return try {
      Thread.currentThread().setContextClassLoader(javaClass.getClassLoader())
      // The root lookup runs as the user taken from the new FileSystem, not as whatever user is
      // current on this thread.
      WithUgi(userGroup) {
        val path = Path(fsHomeDirectory(fileSystem) + rootPath.withSlash())
        val fileStatus = fileSystem.getFileStatus(path) ?: error(HdfsMessagesBundle.message("hdfs.root.folder.does.not.exist", rootPath))
        // The status path is fully qualified by the FileSystem, so home holds a complete URI
        // rather than the relative root string.
        val homeUri = fileStatus.path.toString()
        Connection(fileSystem, homeUri, userGroup, config)
      }.calculate()
    }
    catch (t: Throwable) {
      try {
        fileSystem.close()
      }
      catch (e: IOException) {
        t.addSuppressed(e)
      }
      throw t
    }
    finally {
      Thread.currentThread().setContextClassLoader(oldClassLoader)
    }
  }

  /**
   * Single lock shared by every createConnection call in the process.
   */
  private val initLock = Object()

   /**
    * Does nothing on non-Windows systems. On Windows, the HADOOP_HOME environment variable takes
    * precedence over the hadoop.home.dir system property, and both WINUTILS.EXE and HADOOP.DLL
    * must exist under its bin folder.
    */
   fun checkWinBinaries() {
    val property = System.getProperty("os.name")
    if (!property.startsWith("Windows")) return
    val hadoopHome = System.getenv("HADOOP_HOME") ?: System.getProperty("hadoop.home.dir")
    ?: error(HdfsMessagesBundle.message("connection.error.hadoop.home.is.not.defined.full"))
    val nativeBinaryExists = with(Paths.get(hadoopHome, "bin", "WINUTILS.EXE")) {
      Files.exists(this) && Files.exists(Paths.get(hadoopHome, "bin", "HADOOP.DLL"))
    }
    if (!nativeBinaryExists) error(HdfsMessagesBundle.message("connection.error.hadoop.no.native.drivers.full"))
  }

  /**
   * Applies only when the configuration's authentication method is Kerberos. The ticket cache flag
   * is checked before kerberosType, the same order createFileSystem uses to pick a login.
   */
  private fun validateKerberosSettings(connectionData: HdfsJavaConnectionData,
                                       config: Configuration) {
    val isKerberosEnabled = config.isKerberosEnabled
    if (!isKerberosEnabled) return

    when {
      connectionData.useKerberosTicketCache -> BdtKerberosManager.getInstance().validateCacheSupported()
      connectionData.kerberosType == HdfsKerberosType.KEYTAB.id -> {
        BdtKerberosManager.getInstance().validatePrincipal(connectionData.kerberosPrincipal)
        BdtKerberosManager.getInstance().validateKeytab(connectionData.kerberosKeytabPath)
      }
      connectionData.kerberosType == HdfsKerberosType.PASSWORD.id -> {
        BdtKerberosManager.getInstance().validatePrincipal(connectionData.kerberosPrincipal)
        // The password is read from the credentials stored under the "KERBEROS_PASSWORD" key, the
        // same key createFileSystem uses for the login.
        BdtKerberosManager.getInstance().validatePassword(connectionData.getCredentials("KERBEROS_PASSWORD")?.password?.chars)
      }
      connectionData.kerberosType == HdfsKerberosType.SUBJECT.id -> {
        BdtKerberosManager.getInstance().validateJaas()
        BdtKerberosManager.getInstance().validateJaasEntry(connectionData.kerberosJaasEntry)
      }
    }
  }


  /**
   * Home directory string with withSlash applied, so a relative path can be concatenated directly
   * after it.
   */
  private fun fsHomeDirectory(fs: FileSystem) = fs.homeDirectory.toString().withSlash()

  /**
   * Resolves a path relative to the FileSystem's home directory by string concatenation, the same
   * way createConnection resolves the root folder.
   */
  fun absoluteHdfsPath(path: Path, myFs: FileSystem) = Path(fsHomeDirectory(myFs) + path)

  /**
   * Performs the login that matches the settings and opens the FileSystem for fs.defaultFS. The
   * static UserGroupInformation state it changes is why callers hold initLock.
   */
  private fun createFileSystem(connectionData: HdfsJavaConnectionData,
                               config: Configuration): FileSystem {
    val oldClassLoader = Thread.currentThread().getContextClassLoader()
    try {
      Thread.currentThread().setContextClassLoader(this::class.java.getClassLoader())


      val uri = FileSystem.getDefaultUri(config)

      val isKerberosEnabled = config.isKerberosEnabled

      if (isKerberosEnabled) {
        // Kerberos values are set up before UserGroupInformation reads the configuration.
        BdtKerberosManager.getInstance().setupKerberosValues()
      }

      // Sets the static configuration that the UserGroupInformation login calls below rely on.
      UserGroupInformation.setConfiguration(config)

      val useCached = connectionData.useKerberosTicketCache

      return when {
        // The ticket cache wins over any kerberosType. The login reads an existing Kerberos cache
        // through the inline JAAS entry, and the resulting Subject becomes the Hadoop login user.
        isKerberosEnabled && useCached -> {
          val jaasConfigParams = """
          com.sun.security.auth.module.Krb5LoginModule required refreshKrb5Config=true client=TRUE useTicketCache=true;
                """.trimIndent()
          val subject = Subject()
          val lc = object : LoginContext("", subject,
                                         KerberosCacheCallBackHandler(),
                                         BdtJaasConfig(jaasConfigParams)) {}
          lc.login()
          UserGroupInformation.loginUserFromSubject(lc.getSubject())

          FileSystem.get(uri, config)

        }
        // A keytab login is used when the type is KEYTAB and also when no type is set.
        isKerberosEnabled && (connectionData.kerberosType == HdfsKerberosType.KEYTAB.id || connectionData.kerberosType == null) -> {
          UserGroupInformation.loginUserFromKeytab(connectionData.kerberosPrincipal,
                                                   connectionData.kerberosKeytabPath)
          FileSystem.get(uri, config)
        }
        isKerberosEnabled && connectionData.kerberosType == HdfsKerberosType.PASSWORD.id -> {
          val kerberosPrincipal = connectionData.kerberosPrincipal
          // A missing stored credential gives a null password, which is passed on to the callback
          // handler as is.
          val kerberosPass = connectionData.getCredentials("KERBEROS_PASSWORD")?.password?.chars
          val jaasConfigParams = """
          com.sun.security.auth.module.Krb5LoginModule required refreshKrb5Config=true client=TRUE debug=true;
                """.trimIndent()
          val subject = Subject()
          val lc = object : LoginContext("", subject,
                                         KerberosCallBackHandler(
                                           kerberosPrincipal,
                                           kerberosPass),
                                         BdtJaasConfig(jaasConfigParams)) {}
          lc.login()
          UserGroupInformation.loginUserFromSubject(lc.getSubject())
          FileSystem.get(uri, config)

        }
        // For SUBJECT, the named JAAS entry performs the login. A null or blank entry name is
        // rejected before the login is attempted.
        isKerberosEnabled && connectionData.kerberosType == HdfsKerberosType.SUBJECT.id -> {
          BdtKerberosManager.getInstance().validateJaas()
          BdtKerberosManager.getInstance().validateJaasEntry(connectionData.kerberosJaasEntry)
          val jaasEntryName = connectionData.kerberosJaasEntry?.takeIf { it.isNotBlank() } ?: error("JAAS Config is not found")
          val loginContext = BdtKerberosManager.getInstance().login(jaasEntryName = jaasEntryName)
          UserGroupInformation.loginUserFromSubject(loginContext.getSubject())

          FileSystem.get(uri, config)
        }
        // Kerberos is enabled but no known login type matched.
        isKerberosEnabled -> error("Unknown auth Type")
        else -> {
          // In the non-Kerberos branch the user comes from the config property first, then the
          // HADOOP_USER_NAME system property, then user.name. For example, a blank config value
          // and an unset HADOOP_USER_NAME fall back to the JVM's user.name.
          val configUserName = config.get(HdfsJavaConnectionData.USER_NAME_PROPERTY)?.takeIf { it.isNotBlank() }
          val propertyUserName = System.getProperty("HADOOP_USER_NAME")?.takeIf { it.isNotBlank() } ?: System.getProperty("user.name")

          FileSystem.get(uri, config, configUserName ?: propertyUserName)
          ?: error(HdfsMessagesBundle.message("connection.error.fs.and.user.not.found", uri, configUserName ?: propertyUserName))
        }
      }
    }
    finally {
      Thread.currentThread().setContextClassLoader(oldClassLoader)
    }
  }

  /**
   * Builds the connection Configuration from either an explicit address plus properties or a
   * folder of Hadoop XML files, then applies a non-blank username override. The returned copy is
   * bound to this class's loader, because strangeFixConfigurationLoad runs while that loader is
   * the context loader.
   */
  fun createHadoopConfiguration(authenticationType: String,
                                address: String,
                                usernameCredentials: Credentials?,
                                configPath: String?,
                                properties: String): Configuration {
    val oldClassLoader = Thread.currentThread().getContextClassLoader()
    try {
      Thread.currentThread().setContextClassLoader(this::class.java.getClassLoader())

      val conf = Configuration()
      updatePluginClassLoaderIfExists(conf)

      val configFromUserConf = if (authenticationType == HdfsPropertySource.EXPLICIT_ADDRESS.id) {
        if (address.isBlank()) error(MessagesBundle.message("validation.address.should.not.empty"))
        getConfigFromUserConf(address, properties)
      }
      else {
        // A null configPath becomes an empty string, which File reports as nonexistent, so
        // getConfigFromFolder throws FileNotFoundException.
        getConfigFromFolder(configPath ?: "")
      }
      overrideUserNameIfRequired(configFromUserConf, usernameCredentials?.userName)

      return configFromUserConf.strangeFixConfigurationLoad()
    }
    finally {
      Thread.currentThread().setContextClassLoader(oldClassLoader)
    }
  }

  /**
   * Prefers the user stored inside the HDFS client or the WebHDFS FileSystem. Any other FileSystem
   * type, or a missing field, falls back to the current user.
   */
  private fun getUserGroupInfo(fs: FileSystem): UserGroupInformation {
    return when (fs) {
      is DistributedFileSystem -> fs.client.calculateUserGroup()
      is WebHdfsFileSystem -> fs.calculateUserGroup()
      else -> null
    } ?: UserGroupInformation.getCurrentUser()
  }

  // Reads the private "ugi" field of the receiver via reflection.
  private fun Any.calculateUserGroup(): UserGroupInformation? {
    // Only fields declared directly on the runtime class are searched, not inherited ones. The
    // result is null when no such field exists or it does not hold a UserGroupInformation.
    val ugiField = javaClass.declaredFields.firstOrNull { it.name == "ugi" }
    ugiField?.setAccessible(true)
    val res = ugiField?.get(this) as? UserGroupInformation
    ugiField?.setAccessible(false)
    return res
  }

  /**
   * A null or blank username leaves any user name already in the configuration unchanged.
   */
  private fun overrideUserNameIfRequired(conf: Configuration, username: String?) {
    if (username.isNullOrBlank()) return
    conf.set(HdfsJavaConnectionData.USER_NAME_PROPERTY, username)
  }

  private fun getConfigFromUserConf(address: String, properties: String): Configuration {
    val conf = Configuration()
    updatePluginClassLoaderIfExists(conf)

    if (ApplicationManager.getApplication().isUnitTestMode) {
      try {
        conf.get("fs.defaultFS")
      } catch (e: Exception) {
      }
    }

    BdtPropertyComponent.parseProperties(properties).forEach {
      conf.set(it.name, it.value)
    }

    conf.set("fs.defaultFS", address.trim())
    conf.ensureFsClasses()
    return conf
  }

  /**
   * Loads every file ending in ".xml" that sits directly in configPath; subfolders are not
   * searched. A nonexistent path throws FileNotFoundException, and a path with no such files, or a
   * path that is not a directory, throws IllegalStateException.
   */
  fun getConfigFromFolder(configPath: String): Configuration {
    val oldClassLoader = Thread.currentThread().getContextClassLoader()
    try {
      Thread.currentThread().setContextClassLoader(this::class.java.getClassLoader())

      val conf = Configuration()
      updatePluginClassLoaderIfExists(conf)

      val configRoot = File(configPath)
      if (!configRoot.exists())
        throw FileNotFoundException(configRoot.canonicalPath)
      val configXmls = configRoot.list()?.filter { it.endsWith(".xml") } ?: listOf<String>()
      if (configXmls.isEmpty())
        throw IllegalStateException("No config xml found in ${configRoot.canonicalPath}")

      // Each file is added as a Hadoop resource path joined with "/", relative to the folder
      // string exactly as given.
      configXmls.forEach { resource ->
        conf.addResource(Path("${configPath}/$resource"))
      }
      conf.ensureFsClasses()
      return conf
    }
    finally {
      Thread.currentThread().setContextClassLoader(oldClassLoader)
    }
  }


   /**
    * Uses the class loader of the IDE plugin found for this class's name, with any ".Companion"
    * suffix removed. If getPlugin returns no plugin, the configuration keeps its current loader.
    */
   fun updatePluginClassLoaderIfExists(conf: Configuration) {
    val origin = conf.classLoader
    val className = PluginManager.getPluginByClassNameAsNoAccessToClass(
      this::class.java.canonicalName
        .removeSuffix(".Companion")
    )
    val classLoader = PluginManagerCore.getPlugin(className)?.pluginClassLoader ?: origin
    conf.setClassLoader(classLoader)
  }

  /**
   * Fills in default FileSystem implementation classes only for schemes whose key is unset. A
   * value already present, for example a custom fs.hdfs.impl from the XML files, is kept.
   */
  private fun Configuration.ensureFsClasses() {
    mapOf(
      "fs.hdfs.impl" to "org.apache.hadoop.hdfs.DistributedFileSystem",
      "fs.file.impl" to "org.apache.hadoop.fs.LocalFileSystem",
      "fs.webhdfs.impl" to "org.apache.hadoop.hdfs.web.WebHdfsFileSystem",
      "fs.s3a.impl" to "org.apache.hadoop.fs.s3a.S3AFileSystem",
      "fs.swebhdfs.impl" to "org.apache.hadoop.hdfs.web.SWebHdfsFileSystem",
    ).forEach {
      val value = get(it.key)
      if (value == null) {
        set(it.key, it.value)
      }
    }
  }

  // Returns a copy of the configuration bound to the current context class loader.
  private fun Configuration.strangeFixConfigurationLoad(): Configuration {
    if (ApplicationManager.getApplication().isUnitTestMode) {
      try {
        Configuration(this)
      } catch (e: Exception) {
      }
    }
    // The copy is bound to the thread's context class loader at this moment.
    val resultConfig = Configuration(this)
    resultConfig.setClassLoader(Thread.currentThread().getContextClassLoader())
    return resultConfig
  }

  /**
   * Leaves config unchanged when fs.defaultFS is missing or blank, or when no tunnel is created.
   * Otherwise it keeps the original scheme and replaces the rest with the tunnel's address.
   */
  private fun setupSshTunnel(connectionData: HdfsJavaConnectionData,
                             config: Configuration,
                             project: Project?,
                             isTest: Boolean,
                             closeDisposable: Disposable) {
    val oldClassLoader = Thread.currentThread().getContextClassLoader()
    try {
      Thread.currentThread().setContextClassLoader(this::class.java.getClassLoader())

      val defaultFs = config.get("fs.defaultFS")?.takeIf { it.isNotBlank() } ?: return

      val tunnelHandler = createTunnelIfRequired(connectionData, defaultFs, project, isTest, closeDisposable)
      // The scheme before "://" is kept; a value without "://" has no scheme to keep.
      val protocol = defaultFs.split("://").let { if (it.size > 1) it.first() else null }
      val realUrl = tunnelHandler?.tunnelledUri?.let {
        val last = it.split("://").last()
        protocol?.let { p -> "$p://" }.orEmpty() + last
      } ?: return
      config.set("fs.defaultFS", realUrl)
    }
    finally {
      Thread.currentThread().setContextClassLoader(oldClassLoader)
    }
  }

  private fun createTunnelIfRequired(connectionData: HdfsJavaConnectionData,
                                     defaultFs: String,
                                     project: Project?,
                                     isTest: Boolean,
                                     closeDisposable: Disposable): UriTunnelHandler? {
    val tunnelData = connectionData.tunnelData
    try {
      // The tunnel service receives the address without its scheme, such as "nn:8020".
      val fsWithoutProtocol = defaultFs.split("://").last()
      val handler = BdtSshTunnelService.createIfRequired(project,
                                                         tunnelData,
                                                         fsWithoutProtocol,
                                                         connectionData.innerId,
                                                         isTest)
      // Registering under closeDisposable ties the tunnel's lifetime to it, so disposing
      // closeDisposable also disposes the tunnel.
      if (handler != null)
        Disposer.register(closeDisposable, handler)
      return handler
    }
    catch (t: Throwable) {
      throw DriverException("Ssh tunnel creation exception: ${t.message}", t)
    }
  }

  /**
   * True when the configuration's Hadoop authentication method is KERBEROS or KERBEROS_SSL. Both
   * Kerberos validation and the choice of login branch depend on it.
   */
  private val Configuration.isKerberosEnabled: Boolean
    get() {
      val oldClassLoader = Thread.currentThread().getContextClassLoader()
      try {
        Thread.currentThread().setContextClassLoader(this::class.java.getClassLoader())
        return SecurityUtil.getAuthenticationMethod(this) in setOf(UserGroupInformation.AuthenticationMethod.KERBEROS,
                                                                   UserGroupInformation.AuthenticationMethod.KERBEROS_SSL)
      }
      finally {
        Thread.currentThread().setContextClassLoader(oldClassLoader)
      }
    }
}

/*
 * Opens a Hadoop FileSystem for a remote storage driver, optionally through an SSH tunnel, and
 * runs list, status, mkdir and create calls under the connected user identity with this class's
 * class loader as the thread context loader. doRefreshConnection closes any previous connection,
 * makes sure the tunnel exists, builds a Configuration with getConfig (which points fs.defaultFS
 * at the tunnel), opens the FileSystem, reads its UserGroupInformation and resolves the home URI.
 * All of this is stored together as one Connection in the fs field. withFs and withConnection read
 * that field and throw DriverConnectionBrokenException while it is null. RfsPaths become Hadoop
 * paths by prefixing rootPath, and for mkdir and create also the filesystem home directory.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.io.exists
import com.intellij.util.lang.UrlClassLoader
import com.jetbrains.bigdatatools.connection.tunnel.BdtSshTunnelConnectionUtils
import com.jetbrains.bigdatatools.connection.tunnel.BdtSshTunnelService
import com.jetbrains.bigdatatools.connection.tunnel.model.ConnectionSshTunnelInfo
import com.jetbrains.bigdatatools.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionBrokenException
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.rfs.driver.DriverErrorHandler
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.DummyFileInfo
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.LogErrorHandler
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.StorageDriver
import com.jetbrains.bigdatatools.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.rfs.util.withSlash
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileStatus
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.fs.Path
import org.apache.hadoop.hdfs.DistributedFileSystem
import org.apache.hadoop.hdfs.web.WebHdfsFileSystem
import org.apache.hadoop.security.UserGroupInformation
import org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler.HadoopLogPacifier
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.nio.file.Paths
import javax.swing.Icon

/**
 * The config supplier is called again on every getConfig, so each refresh sees its current
 * settings. An enabled tunnel raises the base timeout from 10000 to 30000 ms.
 */
open class HadoopFsDriver(private val config: () -> Configuration,
                          protected val rootPath: String,
                          protected val outerName: String,
                          val id: String,
                          private val alternativeRootsList: List<String> = emptyList(),
                          errorHandler: DriverErrorHandler,
                          private val project: Project?,
                          internal val tunnelInfo: ConnectionSshTunnelInfo) : DriverBase(errorHandler, if (tunnelInfo.isEnabled) increasedTimeout else 10000L),
                                                                              StorageDriver, Disposable {
  /**
   * Holds the live filesystem, home URI, user identity and configuration together. It is null
   * before the first successful refresh, and from the start of each refresh until that refresh
   * succeeds.
   */
  private var fs: Connection? = null

  override val driverType = driverTypeId

  override val icon: Icon = driverIcon

  override fun getPresentableName(): String = outerName

  /**
   * Removes the tunnel and closes the filesystem, but leaves the field set.
   */
  override fun dispose() {
    BdtSshTunnelService.deleteIfExists(project, id, tunnelInfo, false)
    fs?.fs?.close()
  }

  override fun doRefreshConnection() {
    try {
      fs?.fs?.close()
    }
    catch (e: IOException) {
      LogErrorHandler.handleError(e)
    }
    // Cleared before the tunnel and filesystem steps, so any failure below leaves the driver
    // disconnected instead of holding a closed filesystem.
    fs = null

    try {
      BdtSshTunnelService.createIfRequired(project, id, tunnelInfo, false)
    }
    catch (t: Throwable) {
      // A half-created tunnel is removed before the error is wrapped, so the next refresh starts
      // from scratch.
      BdtSshTunnelService.deleteIfExists(project, id, tunnelInfo, false)
      LogErrorHandler.handleError(t)
      throw DriverException("Ssh tunnel creation exception: ${t.message}", t)
    }

    val config = getConfig()
    var ugi: UserGroupInformation? = null
    var fs: FileSystem? = null
    // initLock belongs to the companion, so filesystem creation and user lookup are serialized
    // across every driver instance; getFs also changes the static UserGroupInformation
    // configuration.
    synchronized(initLock) {
      // With missing Windows binaries the method returns without storing a connection, so
      // doIsAvailable reports FAILED and later calls throw broken-connection errors.
      if (!checkWinBinaries()) return

      val thread = Thread.currentThread()
      val oldClassLoader = thread.contextClassLoader
      try {
        // Hadoop resolves classes and resources through the context loader, so it is switched to
        // the plugin loader while the filesystem is created and restored afterwards even on
        // failure.
        Thread.currentThread().contextClassLoader = javaClass.classLoader
        fs = getFs(config)
      }
      finally {
        Thread.currentThread().contextClassLoader = oldClassLoader
      }
      // Prefers the identity held inside the HDFS or WebHDFS client and falls back to the
      // process's current Hadoop user for other schemes.
      ugi = getUserGroupInfo(fs!!) ?: UserGroupInformation.getCurrentUser()
    }

    var homeUri: String? = null

    val thread = Thread.currentThread()
    val oldClassLoader = thread.contextClassLoader
    val withUgi = try {
      Thread.currentThread().contextClassLoader = javaClass.classLoader
      WithUgi(ugi, Computable<String?> {
        val defaultFsString = config.get(defaultFsKey)
        if (defaultFsString != null && defaultFsString.toLowerCase().startsWith("webhdfs://")) {
          pacifyLogger("org.apache.hadoop.hdfs.web")
        }
        // Asks the filesystem for the status of the home directory joined with rootPath and keeps
        // the qualified path it returns as the home URI, which also checks that the root exists.
        fs?.let { it.getFileStatus(Path(fsHomeDirectory(it) + rootPath.withSlash())) }?.path?.toString()
      })
    }
    finally {
      Thread.currentThread().contextClassLoader = oldClassLoader
    }
    homeUri = try {
      withUgi.calculate()
    }
    catch (t: Throwable) {
      // The new filesystem is closed before rethrowing, so a failed home lookup leaks no client
      // and leaves the field null.
      try {
        fs?.close()
      }
      catch (e: IOException) {
        LogErrorHandler.handleError(e)
      }
      throw t
    }

    // A connection is stored only when filesystem, home URI and user are all known; otherwise the
    // driver stays disconnected without an error.
    if (fs != null && homeUri != null && ugi != null) {
      this.fs = Connection(fs!!, homeUri!!, ugi!!, config)
    }
  }

  /**
   * Local "file" filesystems must also list the root successfully; other schemes only need a
   * stored connection before the base check runs.
   */
  override fun doIsAvailable(): DriverConnectionStatus {
    if (!checkWinBinaries()) return DriverConnectionStatus.FAILED
    var isSuccess = fs != null &&
                    //a local file system is checked by listing its root
                    (fs?.fs?.scheme != "file" || doListStatus(root) != null)
    return if (isSuccess) super.doIsAvailable()
    else DriverConnectionStatus.FAILED
  }

  override fun getExternalId(): String {
    return id
  }

  override fun getAlternativeRoots(): List<String> {
    return alternativeRootsList
  }

  /**
   * Returns null for a missing path. Entries whose access and modification times are both zero are
   * dropped by getInfo.
   */
  override fun doListStatus(path: RfsPath): List<FileInfo>? = withFs { fs ->
    try {
      val statuss = fs.listStatus(hdfsPath(path))
      val files = statuss.mapNotNull { getInfo(it) }
      // Listing a file returns just that file, so a single file entry whose directory form equals
      // the requested path means the path is a file, not a directory, and null is returned.
      if (files.size == 1 && files[0].isFile && files[0].path.asDirectoryPath() == path) {
        null
      }
      else files
    }
    catch (ex: FileNotFoundException) {
      null
    }
  }

  override fun doGetFileStatus(path: RfsPath, force: Boolean): FileInfo? = withFs { fs ->
    try {
      fs.getFileStatus(hdfsPath(path))?.let { getInfo(it) }
    }
    catch (ex: FileNotFoundException) {
      null
    }
  }

  override fun validatePath(path: RfsPath): String? = null

  override fun doGetHomeInfo(): FileInfo? = doGetFileStatus(root)

  /**
   * Resolves the target under the filesystem home directory, so a relative root lands inside the
   * user's home.
   */
  override fun doMkdir(path: RfsPath) = withFs { fs ->
    fs.mkdirs(absoluteHdfsPath(hdfsPath(path), fs))
  }

  /**
   * Nothing is written yet. The placeholder's callback, run later with the flag it is given,
   * rejects tunnelled connections and opens the output stream through touchFile.
   */
  override fun doCreate(path: RfsPath, overwrite: Boolean): FileInfo? = withFs { fs ->
    val hdfsPath = hdfsPath(path)
    DummyFileInfo(hdfsPath.name, path, hdfsPath.toString(), this) {
      checkIsNotTunnel()
      touchFile(path, fs, it)
    }
  }

  /**
   * Resolves "." and ".." with '/' as separator and drops the leading slash, for example
   * "/a/./b/../c" becomes "a/c".
   */
  override fun preprocessPath(path: String): String = FileUtil.toCanonicalPath(path, '/', false).removePrefix("/")

  override fun doGetHomeUri(): String = withConnection { it.home }

  /**
   * Both are read from the stored identity and throw DriverConnectionBrokenException while
   * disconnected.
   */
  val userName: String? get() = withConnection { it.ugi.userName }
  val userGroups: Array<String>? get() = withConnection { it.ugi.groupNames }

  internal val isTunnelEnabled: Boolean get() = tunnelInfo.isEnabled

  /**
   * Used to refuse write operations when the connection goes through an SSH tunnel.
   */
  internal fun checkIsNotTunnel() {
    if (isTunnelEnabled) {
      throw DriverException(HdfsMessagesBundle.message("hdfs.ssh.tunnel.ssh.operation.not.supported"))
    }
  }

  companion object {
    const val defaultFsKey: String = "fs.defaultFS"
    const val driverTypeId = "hdfs"
    const val increasedTimeout = 30000L
    val driverIcon = RfsIcons.HDFS_MAIN_ICON
    /**
     * Finds where HadoopLogPacifier is loaded from, loads that class again in a new loader whose
     * parent is the IDE core loader, and calls its static pacifyHadoopLog(basePath) by reflection.
     */
    fun pacifyLogger(basePath: String) {
      val pluginPacifierClass = HadoopLogPacifier::class.java
      val className = pluginPacifierClass.name
      val classResource = className.replace(".", "/") + ".class"
      val resource = pluginPacifierClass.classLoader.getResource(classResource)
      if (resource != null) {
        // Strips the class path and the "!/" jar separator, for example
        // "file:/p/x.jar!/org/.../HadoopLogPacifier.class" becomes "file:/p/x.jar".
        val jarPath = resource.file.toString().removeSuffix(classResource).removeSuffix("!/")

        val jarUrl = URL(jarPath)
        val coreClassLoader = Application::class.java.classLoader
        val loader = UrlClassLoader.build().urls(arrayOf(jarUrl)).parent(coreClassLoader).get()
        val pacifierClass = loader.loadClass(className)

        val method = pacifierClass.getMethod("pacifyHadoopLog",
                                             String::class.java)
        method.invoke(null, basePath)
      }
      else error("classResource is not found")
    }

    private val initLock = Object()

    /**
     * On Windows it requires HADOOP_HOME (or the hadoop.home.dir property) with both
     * bin/WINUTILS.EXE and bin/HADOOP.DLL present; every other OS passes.
     */
    private fun checkWinBinaries(): Boolean {
      val property = System.getProperty("os.name")
      if (property.startsWith("Windows")) {
        val hadoopHome = System.getenv("HADOOP_HOME") ?: System.getProperty("hadoop.home.dir") ?: return false
        return sequenceOf("WINUTILS.EXE",
                          "HADOOP.DLL")
          .map { Paths.get(hadoopHome, "bin", it) }
          .none { !it.exists() }
      }
      return true
    }
  }

  /**
   * The user name comes from, in order: a non-blank bdt.fs.username, then a non-blank
   * HADOOP_USER_NAME system property, then user.name.
   */
  private fun getFs(config: Configuration): FileSystem? {
    val uri = FileSystem.getDefaultUri(config)
    UserGroupInformation.setConfiguration(config)
    val configUserName = config.get("bdt.fs.username")?.takeIf { it.isNotBlank() }
    val propertyUserName = System.getProperty("HADOOP_USER_NAME")?.takeIf { it.isNotBlank() }
                           ?: System.getProperty("user.name")
    val systemUsername = configUserName ?: propertyUserName
    var userName: String = systemUsername
    val isAuthEnabled = config.getBoolean("hadoop.security.authorization", false)
    val isKerberosEnabled = config.get("hadoop.security.authentication").equals("Kerberos", ignoreCase = true)
    // The Kerberos principal replaces the name only when authorization is on and authentication
    // equals "Kerberos", ignoring case.
    if (isAuthEnabled && isKerberosEnabled) {
      userName = config.get("dfs.web.authentication.kerberos.principal") ?: userName
    }
    return FileSystem.get(uri, config, userName)
  }

  private fun getUserGroupInfo(fs: FileSystem): UserGroupInformation? {
    return when (fs) {
      is DistributedFileSystem -> calculateUserGroup(fs.client)
      is WebHdfsFileSystem -> calculateUserGroup(fs)
      else -> null
    }
  }

  /**
   * Reads the private "ugi" field declared on the object's own class; superclass fields are not
   * searched, and the result is null when the field is absent or holds another type.
   */
  private fun calculateUserGroup(fs: Any): UserGroupInformation? {
    val ugiField = fs.javaClass.declaredFields.firstOrNull { field -> field.name == "ugi" }
    ugiField?.isAccessible = true
    val res = ugiField?.get(fs) as? UserGroupInformation
    ugiField?.isAccessible = false
    return res
  }

  /**
   * Creates the file when overwriting or when it does not exist, and otherwise appends. Writing an
   * empty string and flushing makes the file exist at once. The caller owns and must close the
   * stream.
   */
  internal fun touchFile(path: RfsPath, fs: FileSystem, overwrite: Boolean = false): OutputStream {
    var os = if (overwrite || doGetFileStatus(path) == null) fs.create(absoluteHdfsPath(hdfsPath(path), fs))
    else fs.append(hdfsPath(path))
    os.writeBytes("")
    os.flush()
    return os
  }

  /**
   * Returns null while disconnected. Directory paths get a trailing slash so callers can tell them
   * from files.
   */
  internal fun absoluteHdfsPath(path: RfsPath): String? {
    return getFsPathBase(fs?.fs)?.let { base ->
      val absolute = base + hdfsPath(path).toString()
      return if (path.isDirectory) absolute.withSlash() else absolute
    }
  }

  /**
   * Status entries with both times at zero are treated as non-entries and skipped.
   */
  private fun getInfo(status: FileStatus): HdfsFileInfo? = if (status.accessTime == 0L && status.modificationTime == 0L) {
    null
  }
  else HdfsFileInfo(this, status)

  private fun fsHomeDirectory(fs: FileSystem) = fs.homeDirectory.toString().withSlash()

  internal fun absoluteHdfsPath(path: Path, fs: FileSystem) = Path(fsHomeDirectory(fs) + path.toString())

  /**
   * Relative to rootPath only, not the home directory. absoluteHdfsPath adds the home prefix where
   * it is needed.
   */
  internal fun hdfsPath(path: RfsPath): Path = Path(rootPath.withSlash() + path.stringRepresentation())

  /**
   * Subclasses can replace the home-directory base used by absoluteHdfsPath.
   */
  protected open fun getFsPathBase(fs: FileSystem?): String? {
    return fs?.let { fsHomeDirectory(it) }
  }

  /**
   * Like withFs, but hands over the whole connection for access to the home URI and user identity.
   */
  private fun <T> withConnection(f: (Connection) -> T): T {
    val conn = fs ?: throw DriverConnectionBrokenException(this)
    val thread = Thread.currentThread()
    val oldClassLoader = thread.contextClassLoader
    val withUgi = try {
      Thread.currentThread().contextClassLoader = javaClass.classLoader
      WithUgi(conn.ugi, Computable { f(conn) })
    }
    finally {
      Thread.currentThread().contextClassLoader = oldClassLoader
    }
    return withUgi.calculate()
  }

  internal fun <T> withFs(f: (FileSystem) -> T): T {
    val conn = fs ?: throw DriverConnectionBrokenException(this)
    val thread = Thread.currentThread()
    val oldClassLoader = thread.contextClassLoader
    val withUgi = try {
      Thread.currentThread().contextClassLoader = javaClass.classLoader
      WithUgi(conn.ugi, Computable { f(conn.fs!!) })
    }
    finally {
      Thread.currentThread().contextClassLoader = oldClassLoader
    }
    return withUgi.calculate()
  }

  /**
   * Returns a fresh copy each time, so the tunnel rewrite changes only that copy and never the
   * supplier's configuration. The copy's class loader is the plugin loader that is current at that
   * point.
   */
  internal fun getConfig(): Configuration {
    val oldClassLoader = Thread.currentThread().contextClassLoader
    try {
      Thread.currentThread().contextClassLoader = javaClass.classLoader
      val myConfig = config()

      if (ApplicationManager.getApplication().isUnitTestMode) { // in unit test mode a throwaway copy is made first, its failures are ignored
        try {
          Configuration(myConfig)
        }
        catch (e: Exception) {
          // do nothing
        }
      }

      val resultConfig = Configuration(myConfig)
      resultConfig.classLoader = Thread.currentThread().contextClassLoader

      setupSshTunnel(resultConfig)
      return resultConfig
    }
    finally {
      Thread.currentThread().contextClassLoader = oldClassLoader
    }
  }

  private fun setupSshTunnel(resultConfig: Configuration) {
    if (!tunnelInfo.isEnabled) {
      return
    }

    // Creation happens here as well as in doRefreshConnection. No local port, or a blank or
    // missing fs.defaultFS, leaves the configuration unchanged.
    val localPort = BdtSshTunnelService.createIfRequired(project, id, tunnelInfo, false) ?: return
    val defaultFs = resultConfig.get(defaultFsKey)?.takeIf { it.isNotBlank() } ?: return

    val fsWithProtocol = if (defaultFs.contains("://")) {
      defaultFs
    } else {
      "hdfs://$defaultFs" // add the scheme when it is missing
    }

    // The address is rebuilt to go through the local tunnel port, so the FileSystem created from
    // this configuration connects through the tunnel.
    val tunnelUrl = BdtSshTunnelConnectionUtils.getUrlForTunnel(fsWithProtocol, localPort)
    resultConfig.set(defaultFsKey, tunnelUrl)
  }
}

/*
 * Implements a remote-file-system storage driver over SSH SFTP. doRefreshConnection opens a
 * channel and stores it, the low-level SFTP client, the session's uid and gids, and a home URI in
 * channelData. Every remote operation runs through withConnection, so a refresh has to succeed
 * before any file call works. Remote entries are wrapped as SftpFileInfo, writes are buffered in
 * local temp files by SftpOutputStream and sent on flush, and permissions are computed from a
 * remote stat against the session's uid and gids. The companion builds RemoteCredentials that read
 * their secrets from PasswordSafe.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.RemoteFileObject
import com.intellij.ssh.SftpChannelNoSuchFileException
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.connectionBuilder
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionBrokenException
import com.jetbrains.bigdatatools.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.rfs.driver.DriverErrorHandler
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.DummyFileInfo
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsDeleteTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsRenameTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.StorageDriver
import com.jetbrains.bigdatatools.util.InternalFeature
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.EnumSet
import javax.swing.Icon
import kotlin.io.createTempFile
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.OpenMode
import net.schmizz.sshj.sftp.SFTPClient
import net.schmizz.sshj.xfer.FilePermission as SshFilePermission
import org.jetbrains.hdfsplugin.icons.Icons

class SftpDriver(private val remoteCredentials: RemoteCredentials,
                 private val outerName: String,
                 private val connectionId: String,
                 private val rootPath: String = ".",
                 errorHandler: DriverErrorHandler) : DriverBase(errorHandler), InternalFeature, StorageDriver {
  /**
   * Null before the first successful refresh and while a refresh is in progress; withConnection
   * and doIsAvailable both depend on that.
   */
  private var channelData: SftpChannelData? = null

  /**
   * uid and gids come from the connection builder and are compared with stat results in the
   * permission getter; client is the sshj client taken from the channel by reflection.
   */
  data class SftpChannelData(val channel: SftpChannel, val uid: Int, val gids: List<Int>, val client: SFTPClient, val homeUri: String)

  /**
   * Runs the block with the connection data as receiver, so callers never null-check; with no
   * connection it throws DriverConnectionBrokenException instead.
   */
  fun <T> withConnection(f: SftpChannelData.() -> T): T {
    val data = channelData ?: throw DriverConnectionBrokenException(this)
    return data.f()
  }

  override fun dispose() {
    channelData?.channel?.disconnect()
  }

  override val driverType: String = driverTypeId

  /**
   * The old channel is dropped before the new one is opened, so if opening throws, channelData
   * stays null and later calls fail fast rather than use a disconnected channel.
   */
  override fun doRefreshConnection() {
    channelData?.channel?.disconnect()
    channelData = null
    val builder = remoteCredentials.connectionBuilder()
    val sftpChannel = builder.openSftpChannel(5)
    val ssh = sftpChannel.sshSession
    channelData = SftpChannelData(
      channel = sftpChannel,
      uid = builder.uid(),
      gids = builder.gids(),
      client = sftpChannel.client,
      homeUri = "ssh://${ssh.userName}@${ssh.host}:${ssh.port}"
    )
  }

  /**
   * Without a channel it reports FAILED and does not consult the base class.
   */
  override fun doIsAvailable() = if (channelData != null) super.doIsAvailable() else DriverConnectionStatus.FAILED

  override val externalId: String
    get() = connectionId

  override val icon: Icon = driverIcon

  // Reads the private "sftp" client out of the sshj-backed channel implementation.
  private val SftpChannel.client: SFTPClient
    get() {
      // The assert only runs with assertions enabled; otherwise the property lookup alone decides,
      // and error() is raised when no property named "sftp" exists.
      assert(this::class.simpleName == "SshjSftpChannel")
      val prop = this::class.memberProperties.firstOrNull { it.name == "sftp" }
      if (prop != null) {
        prop.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return (prop as KProperty1<SftpChannel, *>).get(this) as SFTPClient
      }
      error("Can't find property sftp in class ${this::class}")
    }

  override val presentableName: String = outerName

  override fun validatePath(path: RfsPath): String? = null

  /**
   * A missing path yields null rather than an empty list, so callers can tell a missing path from
   * an empty directory; each child's SftpFileInfo makes its own mtime request.
   */
  override fun doListStatus(path: RfsPath): Iterable<FileInfo>? = withConnection {
    val fullPath = path.stringRepresentation()
    val file = channel.file(fullPath)
    if (file.exists()) channel.file(fullPath).list().map { SftpFileInfo(it) }
    else null
  }

  override fun doGetFileStatus(path: RfsPath, force: Boolean): FileInfo? {
    return withConnection {
      channel.file(path.stringRepresentation()).takeIf { it.exists() }?.let { SftpFileInfo(it) }
    }
  }

  override fun doGetHomeUri(): String = withConnection { homeUri }

  /**
   * A SftpChannelNoSuchFileException is reported as false; any other exception propagates.
   */
  override fun doMkdir(path: RfsPath): Boolean = withConnection {
    try {
      channel.file(path.stringRepresentation()).mkdir()
      true
    }
    catch (e: SftpChannelNoSuchFileException) {
      false
    }
  }

  /**
   * Children are deleted before their directory. Because all() short-circuits, the first failed
   * child stops the walk and the directory itself is kept; a missing file gives false.
   */
  fun delete(remoteFile: RemoteFileObject): Boolean {
    return when {
      !remoteFile.exists() -> false
      remoteFile.isDir -> remoteFile.list().all { delete(it) } && remoteFile.rm()
      else -> remoteFile.rm()
    }
  }

  /**
   * Nothing is sent to the server here; the file appears only when the stream from the
   * DummyFileInfo is flushed or closed. For "a/b/c.txt" the name is "c.txt", and for a path with
   * no slash it is the whole string.
   */
  override fun doCreate(path: RfsPath, overwrite: Boolean): FileInfo? {
    val externalPath = path.stringRepresentation()
    val name = path.stringRepresentation().substringAfterLast('/', path.stringRepresentation())
    return DummyFileInfo(name, path, externalPath, this) { SftpOutputStream(overwrite, path) }
  }

  /**
   * Bytes go to a local temp file; each flush ships that chunk, then starts a fresh temp file and
   * switches to append mode so later flushes add to the remote file instead of replacing it.
   */
  inner class SftpOutputStream(overwrite: Boolean, private val path: RfsPath) : OutputStream() {

    var tempLocalFile: File = createTempFile()

    var fileStream: FileOutputStream = FileOutputStream(tempLocalFile)
    var isAppending = !overwrite
    private var isClosed = false

    /**
     * The write methods and flush lock the same stream object, so no bytes are written while flush
     * swaps fileStream and tempLocalFile.
     */
    override fun write(b: Int) = synchronized(this) { fileStream.write(b) }

    override fun write(b: ByteArray) = synchronized(this) { fileStream.write(b) }

    override fun write(b: ByteArray, off: Int, len: Int) = synchronized(this) { fileStream.write(b, off, len) }

    override fun flush() = withConnection {
      synchronized(this@SftpOutputStream) {
        fileStream.flush()
        // Appending is used only if the remote file exists; otherwise the chunk is uploaded whole.
        if (isAppending && channel.file(path.stringRepresentation()).exists()) {
          val fileDescriptor = client.open(path.stringRepresentation(), EnumSet.of(OpenMode.APPEND, OpenMode.WRITE))
          val bytesToWrite = tempLocalFile.readBytes()
          // Bytes are written at the current remote length: a 100-byte file plus a 20-byte chunk
          // fills offsets 100 to 119.
          fileDescriptor.write(fileDescriptor.length(), bytesToWrite, 0, bytesToWrite.size)
          fileDescriptor.close()
        }
        else {
          // Used for a missing target or when overwriting; the temp file's content becomes the
          // remote file's content.
          channel.uploadFileOrDir(tempLocalFile, channel.home, path.stringRepresentation())
        }
        fileStream.close()
        tempLocalFile.delete()
        // After the first flush isAppending is true even in overwrite mode, so a second flush
        // appends to the first chunk instead of replacing it.
        tempLocalFile = createTempFile()
        fileStream = FileOutputStream(tempLocalFile)
        isAppending = true
      }
    }

    /**
     * Buffered bytes are sent to the server, then the local buffer is closed and its temp file deleted.
     */
    override fun close() = synchronized(this) {
      // The isClosed guard makes repeated close calls do nothing.
      if (!isClosed) {
        flush()
        // The stream and temp file closed and deleted here are the empty ones that flush has just
        // created.
        fileStream.close()
        tempLocalFile.delete()
        isClosed = true
      }
    }
  }

  /**
   * Type, name, size and modification time are read once at construction and are not refreshed.
   */
  inner class SftpFileInfo(val file: RemoteFileObject) : FileInfoBase() {

    override val driver: Driver
      get() = this@SftpDriver

    private val isDir = file.isDir

    override val path: RfsPath = driver.createRfsPath(file.path())

    override val name: String = file.name()

    override val length: Long = file.size().toLong()

    /**
     * Costs one extra stat request per entry; with no connection the time is 0.
     */
    override val modificationTime: Long = channelData?.client?.mtime(file.path()) ?: 0L

    init {
      // Every path except the root must end in this entry's name, or an IllegalArgumentException
      // is thrown.
      require(path.isRoot || name == path.name)
    }

    override val isDirectory: Boolean
      get() = isDir

    override val isFile: Boolean
      get() = !isDirectory

    override val externalPath: String
      get() = file.path()

    /**
     * Without overwrite an existing target aborts with DriverException; with overwrite the rename
     * is sent directly and the server decides what happens to an existing target.
     */
    override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean) = object : RemoteFsRenameTask(driver, path, newPath) {
      override fun run(indicator: ProgressIndicator) {
        withConnection {
          if (!overwrite && doGetFileStatus(newPath) != null) throw DriverException("File $driver/$newPath already exists")
          client.rename(path.stringRepresentation(), newPath.stringRepresentation())
        }
      }
    }

    override fun doDeleteAsync() = object : RemoteFsDeleteTask(driver, path) {
      override fun run(indicator: ProgressIndicator) {
        withConnection { delete(channel.file(path.stringRepresentation())) }
      }
    }

    override fun doGetReadStream(offset: Long) = withConnection {
      channel.file(path.stringRepresentation()).inputStream().apply {
        skip(offset)
      }
    }

    override fun doGetWriteStream(overwrite: Boolean): OutputStream? = SftpOutputStream(overwrite, this@SftpFileInfo.path)

    /**
     * Re-sends the stat'ed attributes unchanged except mtime, which is set to the current time in
     * seconds: 12_345_678 ms gives 12_345.
     */
    override fun doTouch() = withConnection {
      val attr = client.stat(path.stringRepresentation())
      client.setattr(
        path.stringRepresentation(),
        FileAttributes(
          attr.getMask(),
          attr.size,
          attr.uid,
          attr.gid,
          attr.mode,
          attr.atime,
          System.currentTimeMillis() / 1000,
          attr.getExt()
        )
      )
    }

    /**
     * Describes the session user's effective access, not the file's mode. If any class that
     * applies to the user grants read, all three read bits are set, and the same goes for write
     * and execute. Example: the file is owned by another uid, its gid is in gids, and the mode is
     * 0640. Only GRP_R applies, so the result is read for everyone, with no write and no execute.
     */
    override val permission: FilePermission
      get() = withConnection {
        val permissions = EnumSet.noneOf(SshFilePermission::class.java)
        val attrs = client.stat(externalPath)
        // Owner bits count only if the uid matches. Group bits count only for a non-owner whose
        // session gids include the file's gid.
        val isOwner = attrs.uid == uid
        val isGroupMember = !isOwner && gids.any { it == attrs.gid }
        val granted = attrs.permissions
        if (SshFilePermission.OTH_R in granted || isOwner && SshFilePermission.USR_R in granted || isGroupMember && SshFilePermission.GRP_R in granted) {
          permissions.add(SshFilePermission.USR_R)
          permissions.add(SshFilePermission.GRP_R)
          permissions.add(SshFilePermission.OTH_R)
        }
        if (SshFilePermission.OTH_W in granted || isOwner && SshFilePermission.USR_W in granted || isGroupMember && SshFilePermission.GRP_W in granted) {
          permissions.add(SshFilePermission.USR_W)
          permissions.add(SshFilePermission.GRP_W)
          permissions.add(SshFilePermission.OTH_W)
        }
        if (SshFilePermission.OTH_X in granted || isOwner && SshFilePermission.USR_X in granted || isGroupMember && SshFilePermission.GRP_X in granted) {
          permissions.add(SshFilePermission.USR_X)
          permissions.add(SshFilePermission.GRP_X)
          permissions.add(SshFilePermission.OTH_X)
        }
        FilePermission.fromMask(permissions)
      }
  }

  companion object {
    val driverTypeId = "sftp"

    val driverIcon: Icon = Icons.SFTP_ICON

    /**
     * Credentials are read from PasswordSafe on every getter call, so changes to the stored
     * entries take effect at the next connection.
     */
    fun remoteCredentials(credentialAttributes: CredentialAttributes,
                          passphraseCredentialAttributes: CredentialAttributes,
                          uri: String, privateKeyPath: String?): RemoteCredentials = object : RemoteCredentials {
      private val credentials: Credentials?
        get() = PasswordSafe.instance[credentialAttributes]

      override fun getHost() = uri

      override fun getPort() = 0

      override fun getLiteralPort(): String = port.toString()

      override fun getUserName(): String? = credentials?.userName

      override fun getPassword(): String? = credentials?.getPasswordAsString()

      override fun getPassphrase(): String? = PasswordSafe.instance[passphraseCredentialAttributes]?.getPasswordAsString()

      // A null or empty privateKeyPath selects password authentication; any other value selects
      // the key pair.
      override fun getAuthType() = if (privateKeyPath.isNullOrEmpty()) AuthType.PASSWORD else AuthType.KEY_PAIR

      override fun getPrivateKeyFile() = privateKeyPath ?: ""

      override fun isStorePassword() = false

      override fun isStorePassphrase() = false
    }
  }
}

// Rebuilds the attribute flag mask from the flags present on these attributes.
fun FileAttributes.getMask(): Int =
  FileAttributes.Flag.values().filter { has(it) }.fold(0) { mask, flag -> mask or flag.get() }

// Extended attributes are not carried over.
fun FileAttributes.getExt(): Map<String, String> = emptyMap()

// Stand-in for the host, written from this project's calls.
package com.intellij.ssh

import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.FileMode
import net.schmizz.sshj.sftp.OpenMode
import net.schmizz.sshj.sftp.SFTPClient
import java.io.InputStream
import java.io.OutputStream
import java.util.EnumSet

/** A remote path of an SFTP channel; the attributes are read when it is created (null: the path does not exist). */
class RemoteFileObject(private val sftp: SFTPClient, private val path: String) {
  private val attributes: FileAttributes? = sftp.statExistence(path)
  private val linkAttributes: FileAttributes? = attributes?.let { sftp.lstat(path) }

  fun path(): String = path

  fun name(): String = path.substringAfterLast('/')

  fun exists(): Boolean = attributes != null

  fun isDir(): Boolean = attributes?.type == FileMode.Type.DIRECTORY

  fun size(): Long = attributes?.size ?: 0

  /** Seconds since the epoch. */
  val lastModifiedTime: Long
    get() = attributes?.mtime ?: 0

  val permissions: Int
    get() = attributes?.mode?.permissionsMask ?: 0

  val uId: Int
    get() = attributes?.uid ?: -1

  val groupId: Int
    get() = attributes?.gid ?: -1

  val isSymbolicLink: Boolean
    get() = linkAttributes?.type == FileMode.Type.SYMLINK

  fun list(): List<RemoteFileObject> =
    sftp.ls(path).filter { it.name != "." && it.name != ".." }.map { RemoteFileObject(sftp, it.path) }

  fun mkdir() = sftp.mkdir(path)

  fun rm() = if (isDir()) sftp.rmdir(path) else sftp.rm(path)

  fun rename(to: String) = sftp.rename(path, to)

  fun inputStream(): InputStream {
    val file = sftp.open(path, EnumSet.of(OpenMode.READ))
    return object : InputStream() {
      private val stream = file.RemoteFileInputStream()
      override fun read(): Int = stream.read()
      override fun read(b: ByteArray, off: Int, len: Int): Int = stream.read(b, off, len)
      override fun skip(n: Long): Long = stream.skip(n)
      override fun close() {
        stream.close()
        file.close()
      }
    }
  }

  fun outputStream(overwrite: Boolean): OutputStream {
    val modes = EnumSet.of(OpenMode.WRITE, OpenMode.CREAT, if (overwrite) OpenMode.TRUNC else OpenMode.EXCL)
    val file = sftp.open(path, modes)
    return object : OutputStream() {
      private val stream = file.RemoteFileOutputStream()
      override fun write(b: Int) = stream.write(b)
      override fun write(b: ByteArray, off: Int, len: Int) = stream.write(b, off, len)
      override fun flush() = stream.flush()
      override fun close() {
        stream.close()
        file.close()
      }
    }
  }
}

/*
 * Works with local copies of remote files and with names and permissions on a remote driver. Two
 * user-data keys tag a VirtualFile with the connection id and remote path it came from. Other
 * helpers read a file's text, turn it into a java.io.File, check a new name against a directory
 * listing, ask the user about overwriting and map unix permission bits to a FilePermission.
 */
package com.jetbrains.bigdatatools.rfs.util

import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.util.text.Strings
import com.intellij.openapi.vfs.CharsetToolkit
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.data.StructuredFilesUtil
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.util.MessagesBundle
import org.jetbrains.annotations.Nls
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

object RfsFileUtil {
  private val DRIVER_ID_KEY: Key<String> = Key.create("BigDataTools.RfsFile.DriverId")
  private val PATH_KEY: Key<String> = Key.create("BigDataTools.RfsFile.Path")

  /**
   * The connection a local copy of a remote file came from.
   */
  fun getDriverId(file: VirtualFile): String? = file.getUserData(DRIVER_ID_KEY)

  fun setDriverId(file: VirtualFile, driverId: String?) = file.putUserData(DRIVER_ID_KEY, driverId)

  /**
   * The remote path a local copy of a remote file came from.
   */
  fun getPath(file: VirtualFile): String? = file.getUserData(PATH_KEY)

  fun setPath(file: VirtualFile, path: String?) = file.putUserData(PATH_KEY, path)

  fun convertToIOFile(file: VirtualFile): File {
    var path = file.path
    // On Windows "C:" alone means the current directory of drive C, so a bare drive path gets a
    // slash and then points at the drive root.
    if (StringUtil.endsWithChar(path, ':') && path.length == 2 && SystemInfo.isWindows) {
      path += "/"
    }
    return File(path)
  }

  /**
   * Downloaded text-table files are decoded with the file's charset if one is set, and otherwise
   * with a charset guessed from the bytes, using UTF-8 as the fallback. Other downloaded files use
   * the file's own settings, and the rest go through loadText. An IOException yields an empty
   * sequence, so callers cannot tell a read failure from an empty file.
   */
  fun loadContentAsStringTypeUnaware(file: VirtualFile): CharSequence {
    return try {
      if (StructuredFilesUtil.isDownloadedExtension(file.extension ?: "")) {
        val content = file.contentsToByteArray()
        if (StructuredFilesUtil.isTextTableExtension(file.extension ?: "")) {
          val encoding = if (file.isCharsetSet) file.charset
          else {
            CharsetToolkit(content, Charset.forName("UTF-8")).guessEncoding(1000)
          }
          LoadTextUtil.getTextByBinaryPresentation(file.contentsToByteArray(), encoding)
        }
        else {
          LoadTextUtil.getTextByBinaryPresentation(file.contentsToByteArray(), file)
        }
      }
      else {
        LoadTextUtil.loadText(file)
      }
    }
    catch (e: IOException) {
      Strings.EMPTY_CHAR_SEQUENCE
    }
  }

  fun checkNewName(underPath: RfsPath?, driver: Driver, newName: String, isDirectory: Boolean): Result {
    underPath ?: return Success
    // Directory names are compared with a trailing slash, so a new file "logs" does not clash with
    // a directory "logs/". A failed listing leaves exist null, which counts as no conflict.
    val exist = driver.listStatus(underPath).result?.fileInfos?.any {
      (if (it.isDirectory) it.name.withSlash() else it.name) == (if (isDirectory) newName.withSlash() else newName)
    }
    if (exist == true) {
      val shortPath = StringUtil.shortenPathWithEllipsis(underPath.stringRepresentation(), 30, true)
      return Fail("Directory $shortPath already contains $newName")
    }
    return Success
  }


  /**
   * Returns true only when the user presses the Overwrite button.
   */
  fun showConflictDialog(project: Project?, @Nls message: String): Boolean {
    val allowOverwrite = Messages.showOkCancelDialog(project, message, MessagesBundle.message("name.conflict"),
                                                     MessagesBundle.message("overwrite"),
                                                     Messages.getCancelButton(), Messages.getWarningIcon()) == Messages.OK
    return allowOverwrite
  }

  /**
   * Parses posix permissions (e.g. 777) in octal(!) form to {@see FilePermission}.
   * Attention: hex(!) permissions is not supported and will provide incorrect results.
   */
  fun unixToFilePermission(unixPermissions: Int, fileUid: Int, fileGid: Int, uid: Int, gids: List<Int>): FilePermission {
    // These are the owner read, write and execute bits (octal 400, 200, 100), and shifting by 3
    // and 6 gives the group and other bits. Example: 0o750 for a caller in the file's group who is
    // not its owner gives read true (group), write false (neither group nor other), execute true
    // (group).
    val masks = listOf(0x100, 0x100 shr 1, 0x100 shr 2)
    val p = masks.map {
      if (unixPermissions and it > 0 && uid == fileUid) {
        return@map true
      }
      if (unixPermissions and (it shr 3) > 0) {
        gids.forEach { gid ->
          if (gid == fileGid) {
            return@map true
          }
        }
      }
      return@map unixPermissions and (it shr 6) > 0
    }
    return FilePermission(p[0], p[1], p[2])
  }

  sealed class Result
  object Success : Result()
  data class Fail(val message: String) : Result()
}

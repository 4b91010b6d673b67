/*
 * Builds reusable path checks that turn the file infos a path resolves to into a CheckResult for
 * highlighting. Public factories and values wrap a lambda in DriverPathCondition or
 * ParentDriverPathCondition. Most of these lambdas go through withCheckExists, which handles zero,
 * one or many matches. They then chain private helpers that return null for "no problem", so the
 * helpers can be joined with the elvis operator and end in Ok.
 */
package org.jetbrains.hdfsplugin.highlight.condition

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.readLocked
import com.jetbrains.bigdatatools.common.rfs.driver.writeLocked
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoChildren
import com.jetbrains.bigdatatools.common.rfs.fileType.RfsFileType
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

object PathConditions {
  /**
   * Empty input yields a not-found warning, and a single info is checked directly; with several,
   * only Warning results count, each turned into a MultiWarning mapping its message to that info's
   * external path and joined with the accumulated result through with.
   */
  private fun withCheckExists(infos: List<FileInfo>, actualCheck: (FileInfo) -> CheckResult): CheckResult {
    return when {
      infos.isEmpty() -> Warning(HdfsMessagesBundle.message("path.conditions.not.found"))
      infos.size == 1 -> actualCheck(infos[0])
      else -> infos.fold(Ok as CheckResult) { acc, info ->
        val res = actualCheck(info)
        if (res !is Warning) acc
        else {
          val multiError = MultiWarning(mapOf(Pair(res.errorMessage, listOf(info.externalPath))))
          when (acc) {
            is Warning -> multiError.with(MultiWarning(mapOf(Pair(acc.errorMessage, listOf<String>()))))
            is MultiWarning -> multiError.with(acc)
            else -> multiError
          }
        }
      }
    }
  }

  private fun checkDirContainsOnlyFiles(dir: FileInfo): CheckResult? {
    // A null cache or reload result gives null, so callers fall through to Ok rather than warning.
    val status = dir.driver.fileInfoManager.getCachedChildrenOrReload(dir.path) ?: return null
    val infos = (status as RfsFileInfoChildren?)?.fileInfos
    return when {
      infos == null -> Warning(HdfsMessagesBundle.message("path.conditions.not.found"))
      // Any subdirectory fails the check, since the directory is expected to be flat.
      infos.any { it.isDirectory } -> Warning(HdfsMessagesBundle.message("path.conditions.flat.directory.expected"))
      else -> null
    }
  }

  private fun checkAccess(file: FileInfo, read: Boolean = false, write: Boolean = false): CheckResult? {
    return when {
      // Read access is tested before write, so a file locked both ways reports only the read
      // warning.
      read && file.readLocked() -> Warning(HdfsMessagesBundle.message("path.conditions.no.read.access"))
      write && file.writeLocked() -> Warning(HdfsMessagesBundle.message("path.conditions.no.write.access"))
      else -> null
    }
  }

  private fun getExtensionText(file: FileInfo): String {
    return FileUtilRt.getExtension(file.name).ifEmpty { "none" }
  }

  private fun checkExpectedType(file: FileInfo, types: List<RfsFileType>, prohibitGivenTypes: Boolean): CheckResult {
    val fileType = RfsFileType.getFileType(file)
    // An unknown type always warns; otherwise a warning is raised when list membership equals the
    // flag, e.g. prohibit true with the type listed, or prohibit false with it absent.
    if (fileType == null || types.contains(fileType) == prohibitGivenTypes) {
      val extText = getExtensionText(file)
      val text = if (prohibitGivenTypes)
        HdfsMessagesBundle.message("path.conditions.prohibited.type", extText)
      else
        HdfsMessagesBundle.message("path.conditions.wrong.expected.type", extText, types.toString())
      return Warning(text)
    }
    return Ok
  }

  fun readCondition(fileTypes: Array<RfsFileType>, prohibitGivenTypes: Boolean = false): PathCondition =
    DriverPathCondition { infos ->
      withCheckExists(infos) { file ->
        if (file.isFile) {
          // With no allowed types given, every readable file gets the unknown-extension warning,
          // whatever prohibitGivenTypes says.
          checkAccess(file, true, false) ?: if (fileTypes.isEmpty()) Warning(
            HdfsMessagesBundle.message("path.conditions.unknown.extension", getExtensionText(file))
          ) else {
            checkExpectedType(file, fileTypes.toList(), prohibitGivenTypes)
          }
        } else {
          checkAccess(file, true, false) ?: checkDirContainsOnlyFiles(file) ?: Ok
        }
      }
    }

  val parentWriteDirectoryCondition: PathCondition = ParentDriverPathCondition {
    withCheckExists(it) { file ->
      if (file.isFile) Warning(HdfsMessagesBundle.message("path.conditions.directory.expected.precise", file.externalPath)) else {
        checkAccess(file, write = true) ?: Ok
      }
    }
  }

  val alwaysOkCondition: PathCondition = object : PathCondition {
    override fun checkPath(path: HdfsPath, project: Project) = Ok
    override fun toString() = "always ok"
  }

  fun exists(exists: CheckResult, doesNotExist: CheckResult, additionalCondition: (FileInfo) -> Boolean = { true }) =
    DriverPathCondition {
      when {
        it.isEmpty() -> doesNotExist
        // Several matches are reported as ambiguous before the predicate is consulted; only a
        // single match that passes it counts as existing.
        it.size != 1 -> Warning(HdfsMessagesBundle.message("path.conditions.ambiguous.path"))
        additionalCondition(it[0]) -> exists
        else -> doesNotExist
      }
    }

  val fileAlreadyExistsCondition = exists(
    Warning(HdfsMessagesBundle.message("path.conditions.file.already.exists")),
    Ok
  )

  /**
   * Warns only when the single match is a file; a directory or no match gives Ok.
   */
  val leafFileAlreadyExistsCondition = exists(
    Warning(HdfsMessagesBundle.message("path.conditions.directory.expected")),
    Ok
  )
  {
    it.isFile
  }
}

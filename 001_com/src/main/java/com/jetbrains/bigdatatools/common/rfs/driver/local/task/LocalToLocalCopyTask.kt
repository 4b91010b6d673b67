/*
 * Copies a local file or directory tree to another local path by walking the source with
 * Files.walkFileTree and placing each entry at the same relative position under the target. Both
 * copyFile and copyDir cast their arguments to the local types and hand off to doCopy, so the two
 * share one code path. Directories are created before their contents are visited, files are copied
 * without following links, and each overwrite goes through RfsCopyPasteHelpers.resolveOverwrite
 * with the shared context. After the walk, the IDE's virtual file system is refreshed at the
 * target.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.local.task

import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.task.BaseRfsCopyMoveTask
import com.jetbrains.bigdatatools.common.util.exists
import java.io.File
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardCopyOption
import java.nio.file.FileVisitResult
import java.nio.file.attribute.BasicFileAttributes

class LocalToLocalCopyTask(fromInfo: FileInfo, toDriver: Driver, toPath: RfsPath) : BaseRfsCopyMoveTask(fromInfo, toPath, toDriver) {
  override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    // The casts throw ClassCastException if the info or driver is not the local kind.
    val fromFile = (fromInfo as LocalFileInfo).file
    val toFile = (toDriver as LocalDriver).fileFromPath(toPath)
    doCopy(fromFile, toFile, context)
  }

  override fun copyDir(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    val fromFile = (fromInfo as LocalFileInfo).file
    val toFile = (toDriver as LocalDriver).fileFromPath(toPath)
    doCopy(fromFile, toFile, context)
  }

  private fun doCopy(file: File, toFile: File, context: RfsCopyMoveContext) {
    val ioPath = file.toPath()
    val toIoPath = toFile.toPath()
    Files.walkFileTree(ioPath, object : SimpleFileVisitor<Path>() {
      override fun preVisitDirectory(dir: Path?, attrs: BasicFileAttributes?): FileVisitResult {
        dir ?: return FileVisitResult.TERMINATE
        // Relativizing against the walk root maps each entry into the target: with source /a and
        // target /b, /a/x/y becomes x/y and then /b/x/y; the root itself relativizes to an empty
        // path and maps to /b.
        val relativePath = ioPath.relativize(dir)
        val currentTarget = toIoPath.resolve(relativePath)
        val isSymbolicLink = Files.isSymbolicLink(dir)

        if (isSymbolicLink) {
          // A false answer from resolveOverwrite leaves the linked directory and everything under
          // it untouched.
          if (!RfsCopyPasteHelpers.resolveOverwrite(currentTarget.toString(), context) { currentTarget.exists() })
            return FileVisitResult.SKIP_SUBTREE
        }

        if (isSymbolicLink) {
          // The link is copied as a link and its subtree is skipped, so the walk does not descend
          // through it.
          Files.copy(dir, currentTarget, StandardCopyOption.REPLACE_EXISTING, LinkOption.NOFOLLOW_LINKS)
          return FileVisitResult.SKIP_SUBTREE
        }

        Files.createDirectories(currentTarget)
        return FileVisitResult.CONTINUE
      }

      override fun visitFile(file: Path?, attrs: BasicFileAttributes?): FileVisitResult {
        file ?: return FileVisitResult.TERMINATE
        if (!file.exists())
          return FileVisitResult.TERMINATE

        val relativePath = ioPath.relativize(file)
        val currentTarget = toIoPath.resolve(relativePath)

        if (RfsCopyPasteHelpers.resolveOverwrite(currentTarget.toString(), context) { currentTarget.exists() }) {
          // When the source is a single file, no directory is pre-visited, so the target's parent
          // has to be created here.
          currentTarget.parent.toFile().mkdirs()
          Files.copy(file, currentTarget, StandardCopyOption.REPLACE_EXISTING, LinkOption.NOFOLLOW_LINKS)
        }
        return FileVisitResult.CONTINUE
      }

    })

    // Refresh the VFS so the copied files become visible in the IDE
    val canonToPath = FileUtil.toSystemIndependentName(toFile.absolutePath)
    val url = VirtualFileManager.constructUrl(LocalFileSystem.getInstance().protocol, canonToPath)
    VirtualFileManager.getInstance().refreshAndFindFileByUrl(url)
  }

}

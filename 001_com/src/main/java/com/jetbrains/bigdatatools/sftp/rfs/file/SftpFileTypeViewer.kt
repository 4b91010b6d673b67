/*
 * Opens files from an SFTP driver in a regular IDE editor. The downloaded content file is found in
 * the local VFS, tagged with its remote FileInfo, checked for a file type the IDE can open itself,
 * and then opened. After opening, the file's bytes are kept under REMOTE_CONTENT and
 * SftpEditorDecorator.updateDecorators is called for it. A missing content file produces a warning
 * dialog instead.
 */
package com.jetbrains.bigdatatools.sftp.rfs.file

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileTypes.INativeFileType
import com.intellij.openapi.fileTypes.ex.FileTypeChooser
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsFileContentManager
import com.jetbrains.bigdatatools.common.rfs.view.RfsFileTypeViewer
import com.jetbrains.bigdatatools.common.rfs.view.RfsSyncFileTypeViewer
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDriver
import com.jetbrains.bigdatatools.sftp.rfs.editor.decorator.SftpEditorDecorator
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle
import com.jetbrains.bigdatatools.common.util.InternalFeature
import java.io.File

class SftpFileTypeViewer : RfsSyncFileTypeViewer(), InternalFeature {
  /**
   * Only the driver's type decides; the path is not inspected.
   */
  override fun accept(driver: Driver, rfsPath: RfsPath): Boolean = driver is SftpDriver

  override fun loadContent(fileInfo: FileInfo, project: Project): SafeResult<File> =
    RfsFileContentManager.getInstance(project).getContentFile(fileInfo, forceLoad = true)

  override fun showViewer(fileInfo: FileInfo, project: Project,
                          contentFile: File?,
                          requestFocus: Boolean) {
    // A null contentFile means nothing was downloaded, so the user gets the warning in the else
    // branch and no editor opens.
    if (contentFile != null) {
      // The refresh lets the VFS see a file that was just written to disk; if it still cannot be
      // found, the method returns without any message.
      val vFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(contentFile) ?: return
      vFile.putUserData(RfsFileTypeViewer.REMOTE_FS_INFO_KEY, fileInfo)

      // Nothing is opened when no type is chosen for an unknown extension, or when the type is a
      // native one.
      val isFileTypeFound = ensureFileTypeKnown(project, vFile.name)
      if (!isFileTypeFound)
        return
      FileEditorManagerEx.getInstance(project).openFile(vFile, requestFocus)
      updateDecorators(vFile, project)
    }
    else {
      Messages.showWarningDialog(project, SftpMessagesBundle.message("file.not.downloaded.text", fileInfo.name),
                                 SftpMessagesBundle.message("file.not.downloaded.title", fileInfo.name))
    }
  }

  private fun ensureFileTypeKnown(project: Project, fileName: String): Boolean {
    // getKnownFileTypeOrAssociate may ask the user to associate a type for an unknown name; null
    // means none was picked.
    val fileType = FileTypeChooser.getKnownFileTypeOrAssociate(fileName) ?: return false
    // Native types are handled outside the editor, so the user is told and the file is not opened.
    if (fileType is INativeFileType) {
      Messages.showInfoMessage(project, SftpMessagesBundle.message("file.open.not.associated.text", fileName),
                               SftpMessagesBundle.message("file.open.not.associated.title"))
      return false
    }
    return true
  }

  private fun updateDecorators(vFile: VirtualFile, project: Project) {
    val originalArray = vFile.contentsToByteArray();
    // IfAbsent keeps the first snapshot, so reopening an already tagged file does not replace the
    // stored bytes with its current, possibly edited, contents.
    vFile.putUserDataIfAbsent(REMOTE_CONTENT, originalArray)
    SftpEditorDecorator.updateDecorators(project, vFile)
  }

  companion object {
    /**
     * Key for the bytes captured when the file was first opened in an editor.
     */
    val REMOTE_CONTENT: Key<ByteArray> = Key.create("PlainTypeViewer.remoteFsInfo")
  }
}

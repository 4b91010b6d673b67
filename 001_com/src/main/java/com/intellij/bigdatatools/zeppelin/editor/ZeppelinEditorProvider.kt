package com.intellij.bigdatatools.zeppelin.editor

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.dependency.module.NoteModuleSynchronizer
import com.intellij.bigdatatools.zeppelin.components.containers.ZeppelinLocalNoteContainer
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.drivers.fileinfo.ZeppelinFileInfo
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileType
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.file.isZeppelinFile
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebookBuilder
import com.intellij.bigdatatools.zeppelin.settings.ZeppelinConnectionConfigs
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotifications
import com.jetbrains.bigdatatools.common.table.editor.LoadingLightVirtualFile
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread

/**
 * Opens Zeppelin notes in a [ZeppelinEditor]: a note's file of the notebook editor, or a note of a Zeppelin connection
 * opened from the main tool window (its loading file), whose note is then read from the server, or a note file from disk.
 */
class ZeppelinEditorProvider : FileEditorProvider {
  override fun accept(project: Project, file: VirtualFile): Boolean =
    (file is NotebookVirtualFile && file.notebook is ZeppelinNotebook) ||
    (file is LoadingLightVirtualFile && (file.underlyingFile as? ZeppelinFileInfo)?.noteId != null) ||
    (file.isInLocalFileSystem && file.isZeppelinFile())

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    if (file is LoadingLightVirtualFile) {
      val fileInfo = file.underlyingFile as ZeppelinFileInfo
      return ZeppelinEditor(project, noteFile(fileInfo.driver, fileInfo.noteId!!, file), fileInfo.driver).withModule(file)
    }
    if (file !is NotebookVirtualFile) return localNoteEditor(project, file).withModule(file)
    val driver = ZeppelinFileUtil.getConfigId(file)?.let { ZeppelinDriverManager.getDriver(project, it) }
    return ZeppelinEditor(project, file, driver).withModule(file)
  }

  /**
   * Makes or updates the note's dependencies module, that of its connection ([NoteModuleSynchronizer]: its Python
   * set-up among the custom resolvers), then asks again for the notifications of the [opened] file that need it.
   */
  private fun ZeppelinEditor.withModule(opened: VirtualFile): ZeppelinEditor = also { editor ->
    val configId = ZeppelinFileUtil.getConfigId(file) ?: return@also
    executeOnPooledThread {
      NoteModuleSynchronizer.createOrUpdateModuleWithDependencies(project, configId, emptyList(), emptyMap(), emptyList(), emptyList(), editor)
      EditorNotifications.getInstance(project).updateNotifications(opened)
    }
  }

  /**
   * A note file from disk (an empty file is an empty note): its paragraphs run in a temporary note of the first
   * enabled Zeppelin connection ([ZeppelinLocalNoteContainer]); its edits stay in the editor.
   */
  private fun localNoteEditor(project: Project, file: VirtualFile): ZeppelinEditor {
    val text = String(file.contentsToByteArray(), Charsets.UTF_8)
    val note = ZeppelinNotebookBuilder.fromJson(if (text.isBlank()) JsonObject().apply { addProperty("id", file.nameWithoutExtension) }
                                                else JsonParser.parseString(text).asJsonObject)
    val notebookFile = NotebookVirtualFile(file.name, note, file, ZeppelinFileType)
    ZeppelinConnectionConfigs.getEnabledConfigs(project).firstOrNull()?.let { ZeppelinFileUtil.setConfigId(notebookFile, it.id) }
    return ZeppelinEditor(project, notebookFile, null).also { Disposer.register(it, ZeppelinLocalNoteContainer(it)) }
  }

  override fun getEditorTypeId(): String = "ZeppelinEditor"

  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR

  companion object {
    /** The editor file of a server's note, read from the server now. */
    fun noteFile(driver: ZeppelinDriver, noteId: String, originFile: VirtualFile? = null): NotebookVirtualFile {
      val note = ZeppelinNotebookBuilder.fromJson(driver.connectionManager.api.getNote(noteId))
      val name = note.name.substringAfterLast('/').ifEmpty { noteId } + "." + ZeppelinFileType.defaultExtension
      val file = NotebookVirtualFile(name, note, originFile ?: com.intellij.testFramework.LightVirtualFile(name), ZeppelinFileType)
      ZeppelinFileUtil.setConfigId(file, driver.connectionData.innerId)
      ZeppelinFileUtil.setNotebookId(file, noteId)
      return file
    }

    /** Opens a server's note in the notebook editor. */
    fun openNote(project: Project, driver: ZeppelinDriver, noteId: String): ZeppelinEditor? =
      FileEditorManager.getInstance(project).openFile(noteFile(driver, noteId), true).filterIsInstance<ZeppelinEditor>().firstOrNull()
  }
}

/*
 * Decides which files open in a wrapping editor that hides the platform's default text editor, and
 * builds the real editor inside that wrapper. accept takes files by extension or by a cache-like
 * grandparent folder. A loading placeholder is accepted only when no other provider claims it, its
 * name is not a binary-table one, and another provider handles a file of that name. createEditor
 * hands BdiDecoratableEditor a factory that picks the inner editor.
 */
package com.jetbrains.bigdatatools.common.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.bigdatatools.common.data.StructuredFilesUtil
import com.jetbrains.bigdatatools.common.table.getBdiTableProvider
import com.jetbrains.bigdatatools.common.table.editor.BdiTableEditor
import com.jetbrains.bigdatatools.common.table.editor.LoadingLightVirtualFile
import com.jetbrains.bigdatatools.common.table.editor.NotebookProviderMarker
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdiDefaultEditorProvider : WeighedFileEditorProvider(), DumbAware {
  companion object {
    /**
     * Returned as this provider's editor type id.
     */
    private val PROVIDER_ID = "bde-ide-default-editor"
    /**
     * The platform's file editor provider extension point, used in accept to ask every registered
     * provider about a loading file.
     */
    private val EP_NAME = ExtensionPointName.create<FileEditorProvider>("com.intellij.fileEditorProvider")
  }

  override fun accept(project: Project, file: VirtualFile): Boolean {
    val ext = file.extension
    // Null for files less than two folders deep, which then never count as cached.
    val subSubName = file.parent?.parent?.name
    // For .../HDFS-cluster-downloaded/dir/a.txt the grandparent starts with HDFS- and ends with
    // downloaded, so the file is taken whatever its extension.
    val isInCacheDir = subSubName?.startsWith("HDFS-") == true && subSubName.endsWith("downloaded")
    if (ext != "column.csv" && ext != "data.csv" && !isInCacheDir &&
      !StructuredFilesUtil.isTextTableExtension(ext ?: "")) {
      // Pass text files to other providers for them.
      if (file is LoadingLightVirtualFile) {
        // A provider that takes the loading file itself (a notebook's note, which its editor reads) shows it alone.
        if (EP_NAME.extensionList.any { it !is BdiDefaultEditorProvider && it.accept(project, file) }) return false
        // A new light file carrying only the name, so the checks below judge the name alone, not
        // the loading file itself.
        val underlyingFile = LightVirtualFile(file.name)
        if (!StructuredFilesUtil.isBinaryTableExtension(underlyingFile.extension ?: "")) {
          // Some of other file editor might want to handle text files
          return FileEditorProviderManager.getInstance().getProviderList(project, underlyingFile).any { it !is BdiDefaultEditorProvider }
        }
      }
      return false
    }
    else return true
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    return BdiDecoratableEditor(file, project, MessagesBundle.message("rfs.editor.text.tab.title")) { vf, p ->
      val provider = if (TextEditorProvider.isTextFile(vf))
        // For text files only a notebook provider is used; other text files fall through to the
        // fallback below.
        FileEditorProviderManager.getInstance().getProviderList(project, vf).firstOrNull { it is NotebookProviderMarker }
      else
        FileEditorProviderManager.getInstance().getProviderList(project, vf).firstOrNull { it !is BdiDefaultEditorProvider }
      // With no provider found, structured files get a table editor and everything else gets the
      // plain text editor.
      provider?.createEditor(p, vf) ?: if (StructuredFilesUtil.isStructuredFile(vf.name)) BdiTableEditor(vf, getBdiTableProvider().createTable(p, vf))
      else TextEditorProvider.getInstance().createEditor(p, vf)
    }
  }

  override fun getEditorTypeId(): String {
    return PROVIDER_ID
  }

  override fun getPolicy(): FileEditorPolicy {
    // Hides the default text editor for files this provider accepts.
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR
  }

  override fun getWeight(): Double {
    return StructuredFilesUtil.DEFAULT_EDITOR_WEIGHT
  }
}

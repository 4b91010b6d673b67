// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.stubhost.Extensions

/** The registered editor providers and the platform's text editor provider that accept a file. */
class FileEditorProviderManager {
  fun getProviderList(project: Project, file: VirtualFile): List<FileEditorProvider> =
    (Extensions.extensions("com.intellij.fileEditorProvider").filterIsInstance<FileEditorProvider>() + TextEditorProvider.getInstance())
      .filter { it.accept(project, file) }

  companion object {
    private val instance = FileEditorProviderManager()

    @JvmStatic
    fun getInstance(): FileEditorProviderManager = instance
  }
}

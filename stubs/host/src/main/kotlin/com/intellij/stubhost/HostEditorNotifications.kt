// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * The panels of the registered editor notification providers above the editors of a project's open files: asked when a
 * file opens (see [HostEditors.openFile]) and again when a provider or file is updated; later, on the EDT.
 */
class HostEditorNotifications(private val project: Project) : EditorNotifications() {
  private val LOG = Logger.getInstance(HostEditorNotifications::class.java)
  private val shown = HashMap<Pair<FileEditor, Class<*>>, JComponent>()

  private fun providers() = Extensions.extensions("com.intellij.editorNotificationProvider").filterIsInstance<EditorNotificationProvider>()

  override fun updateNotifications(file: VirtualFile) = onEdt { update(file, providers()) }

  override fun updateNotifications(provider: EditorNotificationProvider) = onEdt {
    FileEditorManager.getInstance(project).openFiles.forEach { update(it, listOf(provider)) }
  }

  override fun updateAllNotifications() = onEdt { FileEditorManager.getInstance(project).openFiles.forEach { update(it, providers()) } }

  private fun update(file: VirtualFile, providers: List<EditorNotificationProvider>) {
    val editors = FileEditorManager.getInstance(project).getEditors(file)
    shown.keys.filter { !it.first.isValid }.forEach { remove(it) }
    for (provider in providers) {
      val data = try { provider.collectNotificationData(project, file) } catch (t: Throwable) { LOG.error(t); null }
      for (editor in editors) {
        val key = editor to provider.javaClass
        remove(key)
        val panel = data?.apply(editor) ?: continue
        shown[key] = panel
        FileEditorManager.getInstance(project).addTopComponent(editor, panel)
      }
    }
  }

  private fun remove(key: Pair<FileEditor, Class<*>>) {
    val panel = shown.remove(key) ?: return
    val parent = panel.parent ?: return
    parent.remove(panel)
    parent.revalidate()
    parent.repaint()
  }

  private fun onEdt(body: () -> Unit) = SwingUtilities.invokeLater(body)
}

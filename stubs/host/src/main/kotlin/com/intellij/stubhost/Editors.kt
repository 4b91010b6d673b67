// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.EditorTabbedContainer
import com.intellij.openapi.fileEditor.impl.EditorWindow
import com.intellij.openapi.fileEditor.impl.EditorsSplitters
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotifications
import java.awt.BorderLayout
import java.awt.Font
import java.beans.PropertyChangeListener
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTabbedPane
import javax.swing.JTextArea

/** The text editor the host falls back to when no provider of the plug-in takes a file: the file's text, read-only. */
class PlainTextFileEditor(private val file: VirtualFile) : UserDataHolderBase(), FileEditor {
  private val area = JTextArea().also {
    // Unlike the platform's default text editor, this fallback shows the file read-only, so it
    // never reports a change and drops any state passed to setState.
    it.isEditable = false
    it.font = Font(Font.MONOSPACED, Font.PLAIN, 12)
    it.text = try { String(file.contentsToByteArray(), file.charset) } catch (e: Exception) { "Cannot read ${file.path}: $e" }
    it.caretPosition = 0
  }
  private val scroll = JScrollPane(area)

  override fun getComponent(): JComponent = scroll
  override fun getPreferredFocusedComponent(): JComponent = area
  override fun getName(): String = "Text"
  override fun setState(state: FileEditorState) {}
  override fun isModified(): Boolean = false
  override fun isValid(): Boolean = file.isValid
  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  override fun getFile(): VirtualFile = file
  override fun dispose() {}
}

/** Open files of a project: each opens through the plug-in's FileEditorProviders that accept it, else as plain text. */
class HostEditors(private val project: Project) : FileEditorManagerImpl(), Disposable {
  private val LOG = Logger.getInstance(HostEditors::class.java)
  private val open = LinkedHashMap<VirtualFile, List<FileEditor>>()
  private val tabComponents = HashMap<VirtualFile, JComponent>()
  /** The editor area: one tab a file; a file with several editors gets inner tabs. */
  val component = JTabbedPane()

  /** The editor area is one window, not split. */
  private val window = object : EditorWindow {
    private val tabs = EditorTabbedContainer(component)
    override fun getComposites(): List<EditorComposite> = open.keys.map { EditorComposite { it } }
    override fun getTabbedPane(): EditorTabbedContainer = tabs
    override fun getManager(): FileEditorManagerImpl = this@HostEditors
  }
  private val splitters = EditorsSplitters { window }

  override fun getAllSplitters(): Array<EditorsSplitters> = arrayOf(splitters)
  override fun getProject(): Project = project

  fun providers(): List<FileEditorProvider> = Extensions.extensions("com.intellij.fileEditorProvider").filterIsInstance<FileEditorProvider>()

  override fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> {
    open[file]?.let {
      component.selectedComponent = tabComponents[file]
      return it.toTypedArray()
    }
    val accepting = providers().filter {
      try { it.accept(project, file) } catch (t: Throwable) { LOG.error("${it.javaClass.name}.accept failed", t); false }
    }
    val editors = mutableListOf<FileEditor>()
    for (provider in accepting) {
      try {
        editors.add(provider.createEditor(project, file))
      }
      catch (t: Throwable) {
        LOG.error("${provider.javaClass.name}.createEditor failed for ${file.path}", t)
      }
    }
    // The host adds the default editor itself, not through a text editor provider as the platform
    // does. It goes first and is left out only when at least one editor was created and an
    // accepting provider asks to hide the default.
    if (editors.isEmpty() || accepting.none { it.policy == FileEditorPolicy.HIDE_DEFAULT_EDITOR }) {
      // Files the host analyses (Java) open in a text editor, the others as plain read-only text
      if (CodeAnalysis.handles(file)) editors.add(0, HostTextEditor(project, file).also { CodeAnalysis.fileOpened(project, file, it.editor) })
      else if (!file.isDirectory) editors.add(0, PlainTextFileEditor(file))
    }
    if (editors.isEmpty()) return emptyArray()
    editors.forEach { Disposer.register(this, it) }
    open[file] = editors
    val tab: JComponent = if (editors.size == 1) editors[0].component else JTabbedPane(JTabbedPane.BOTTOM).also { inner ->
      editors.forEach { inner.addTab(it.name, it.component) }
    }
    val holder = object : JPanel(BorderLayout()), DataProvider {
      override fun getData(dataId: String): Any? = if (PlatformDataKeys.FILE_EDITOR.`is`(dataId)) getSelectedEditor(file) else null
    }.also { it.add(tab, BorderLayout.CENTER) }
    tabComponents[file] = holder
    component.addTab(file.name, holder)
    component.selectedComponent = holder
    if (focusEditor) editors[0].preferredFocusedComponent?.requestFocusInWindow()
    EditorNotifications.getInstance(project).updateNotifications(file)
    return editors.toTypedArray()
  }

  override fun closeFile(file: VirtualFile) {
    val editors = open.remove(file) ?: return
    CodeAnalysis.fileClosed(file)
    tabComponents.remove(file)?.let { component.remove(it) }
    editors.forEach { Disposer.dispose(it) }
  }

  override fun getAllEditors(): Array<FileEditor> = open.values.flatten().toTypedArray()
  override fun getEditors(file: VirtualFile): Array<FileEditor> = open[file]?.toTypedArray() ?: emptyArray()
  override fun getSelectedEditor(): FileEditor? = selectedFile()?.let { getSelectedEditor(it) }
  override fun getSelectedEditor(file: VirtualFile): FileEditor? {
    // A file an open editor shows for another one (a notebook editor's note file) finds that editor.
    val editors = open[file] ?: return open.values.flatten().firstOrNull { it.file == file }
    val inner = (tabComponents[file]?.getComponent(0) as? JTabbedPane) ?: return editors.firstOrNull()
    return editors.getOrNull(inner.selectedIndex)
  }

  private fun selectedFile(): VirtualFile? = tabComponents.entries.firstOrNull { it.value === component.selectedComponent }?.key
  override fun getOpenFiles(): Array<VirtualFile> = open.keys.toTypedArray()
  override fun getSelectedFiles(): Array<VirtualFile> = listOfNotNull(selectedFile()).toTypedArray()
  override fun isFileOpen(file: VirtualFile): Boolean = open.containsKey(file)

  /** Top components stack above the editors of the file's tab. */
  override fun addTopComponent(editor: FileEditor, component: JComponent) {
    // A top component goes above the file's whole tab, so with several editors it shows whichever
    // inner tab is selected. The platform's editor composite keeps top components per editor and
    // shows them only with that editor. A component for an editor that is not open is dropped.
    val holder = open.entries.firstOrNull { editor in it.value }?.let { tabComponents[it.key] } ?: return
    val top = (holder.layout as BorderLayout).getLayoutComponent(BorderLayout.NORTH) as? JComponent
              ?: JPanel().also { it.layout = BoxLayout(it, BoxLayout.Y_AXIS); holder.add(it, BorderLayout.NORTH) }
    top.add(component)
    holder.revalidate()
  }
  override fun dispose() {
    open.keys.toList().forEach { closeFile(it) }
  }
}

package com.intellij.bigdatatools.zeppelin.editor

import com.intellij.bigdatatools.notebooks.core.api.NotebookDataProvider
import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.CellChanged
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookChangeListener
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookEvent
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.visualization.inlays.InlaysManagerImpl
import com.intellij.bigdatatools.zeppelin.controllers.editor.ExecutingCellsController
import com.intellij.bigdatatools.zeppelin.controllers.remote.SynchronizeRemoteNoteComponent
import com.intellij.bigdatatools.zeppelin.dependency.action.OpenDependenciesSettingsAction
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.editor.listener.ZeppelinEditorActionListener
import com.intellij.bigdatatools.zeppelin.inlay.InlaysZeppelinExecutionListener
import com.intellij.bigdatatools.zeppelin.inlay.ZeppelinExecutionListener
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.beans.PropertyChangeListener
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSplitPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import javax.swing.event.CaretListener

/**
 * The editor of a Zeppelin note: the paragraphs as text, one after another, each from its marker line ("%sh", or "%"
 * for the default interpreter) on; a line that starts with "%" starts the next paragraph ("\%" keeps a "%" inside
 * one). Below the text, the status of the paragraph under the caret and its output ([InlaysManagerImpl]). With the
 * note's [driver] the editor keeps the note in step with the server ([SynchronizeRemoteNoteComponent]).
 */
class ZeppelinEditor(override val project: Project,
                     private val notebookFile: NotebookVirtualFile,
                     driver: ZeppelinDriver?) : UserDataHolderBase(), NotebookEditor {
  override val note: ZeppelinNotebook = notebookFile.notebook as ZeppelinNotebook

  override val editor: Editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(notebookFile)!!, project,
                                                                          EditorKind.MAIN_EDITOR)
  private val textArea = (editor as EditorImpl).textArea

  private val output = JTextArea(1, 80).also { it.isEditable = false }

  val inlaysManager = InlaysManagerImpl(editor as EditorImpl).also { Disposer.register(this, it) }
  private val inlaysListener = ZeppelinExecutionListener.inlaysInstance as InlaysZeppelinExecutionListener

  private val panel = JPanel(BorderLayout()).also {
    val outputPanel = JPanel(BorderLayout()).apply {
      add(output, BorderLayout.NORTH)
      add(inlaysManager.component, BorderLayout.CENTER)
    }
    it.add(JSplitPane(JSplitPane.VERTICAL_SPLIT, (editor as EditorImpl).component, outputPanel).apply { resizeWeight = 0.5 },
           BorderLayout.CENTER)
  }

  private val actionListeners = CopyOnWriteArrayList<ZeppelinEditorActionListener>()

  val executingCellsController = ExecutingCellsController(note).also { Disposer.register(this, it) }

  /** The cells in the order the text shows them, as last shown. */
  @Volatile
  private var shownCells: List<ZeppelinCell> = emptyList()

  /** Where cells typed in were asked for since the note's cells last changed in number. */
  private val askedCells = mutableSetOf<Int>()

  /** The text was typed in since the cells were last shown. */
  private var edited = false
  private var rendering = false

  private val noteListener = object : NotebookChangeListener {
    override fun onEvent(notebookEvent: NotebookEvent) {
      (notebookEvent as? CellChanged)?.let { inlaysListener.onCellChanged(editor, it.cell as ZeppelinCell, it.changedFields) }
      SwingUtilities.invokeLater { if (!disposed) render() }
    }
  }

  @Volatile
  private var disposed = false

  val remoteComponent: SynchronizeRemoteNoteComponent? = driver?.let { SynchronizeRemoteNoteComponent(this, it) }

  init {
    remoteComponent?.let { Disposer.register(this, it) }
    inlaysManager.onSettingsSaved = { cell ->
      ApplicationManager.getApplication().executeOnPooledThread(Runnable { remoteComponent?.api?.commitParagraph(cell as ZeppelinCell) })
    }
    note.addNotebookChangeListener(noteListener)
    editor.document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        if (rendering) return
        edited = true
        // A new line that starts with "%" makes a new paragraph at once.
        if (splitCells(editor.document.text).size > shownCells.size) SwingUtilities.invokeLater { if (!disposed) syncDocumentToCells() }
      }
    }, this)
    textArea.addCaretListener(CaretListener { showSelectedCellOutput() })
    NotebookDataProvider.installTo(textArea, project, editor, note)
    // The title of a paragraph is asked here and set by the note's connection (setCellTitle).
    addActionListener(object : ZeppelinEditorActionListener {
      override fun renameCellTitle(cell: ZeppelinCell) {
        val title = Messages.showInputDialog(project, ZepMessagesBundle.message("action.cell.title.rename.message"),
                                             ZepMessagesBundle.message("action.cell.title.rename.desc"), null, cell.title ?: "", null)
        if (title != null) actionNotify { setCellTitle(cell, title) }
      }
    })
    (ActionManager.getInstance().getAction(ACTIONS_GROUP) as? ActionGroup)?.let {
      val group = DefaultActionGroup(it, OpenDependenciesSettingsAction(this))
      val toolbar = ActionManager.getInstance().createActionToolbar("ZeppelinEditor", group, true)
      toolbar.setTargetComponent(textArea)
      panel.add(toolbar.component, BorderLayout.NORTH)
    }
    UIUtil.invokeAndWaitIfNeeded { render() }
  }

  override fun getFile(): NotebookVirtualFile = notebookFile

  /** The editor of the note's text. */
  val sourceEditor: FileEditor
    get() = this

  override val selectedCell: ZeppelinCell?
    get() {
      val caret = onEdt { textArea.caretPosition }
      return shownCells.lastOrNull { it.offset <= caret } ?: shownCells.firstOrNull()
    }

  /** The text the editor shows for the cells: each cell's source, joined by line breaks. */
  fun textOf(cells: List<ZeppelinCell>): String = cells.joinToString("\n") { it.source }

  /**
   * Takes what was typed into the cells' text (without telling the note); the caller sends it to the server. Texts
   * that start at a typed marker line stand where the cells, matched from the end, stop matching: they are added as
   * cells through the action listeners, or, once the note has such a new cell there, become its text. Cells whose
   * marker line was deleted stand there likewise, and are deleted through the action listeners.
   */
  fun syncDocumentToCells() = onEdt {
    if (!edited) return@onEdt
    edited = false
    val chunks = splitCells(editor.document.text)
    val cells = shownCells
    val added = (chunks.size - cells.size).coerceAtLeast(0)
    val removed = (cells.size - chunks.size).coerceAtLeast(0)
    val paired = minOf(cells.size, chunks.size)
    val kept = paired - if (added + removed == 0) 0 else (0 until paired).takeWhile { cells[cells.size - 1 - it].source == chunks[chunks.size - 1 - it] }.size
    (cells.take(kept).zip(chunks) + cells.drop(kept + removed).zip(chunks.drop(kept + added))).forEach { (cell, chunk) ->
      if (cell.source != chunk) cell.runWithMuteNotification { cell.source = chunk }
    }
    cells.subList(kept, kept + removed).forEach { cell -> actionNotify { deleteCell(cell) } }
    chunks.subList(kept, kept + added).forEachIndexed { i, chunk ->
      val newCell = note.cells.getOrNull(kept + i)?.takeIf { it !in cells }
      if (newCell == null) {
        if (askedCells.add(kept + i)) actionNotify { addCell(kept + i, chunk) }
      }
      else if (newCell.source != chunk) newCell.runWithMuteNotification { newCell.source = chunk }
    }
  }

  fun moveCaretToCell(cell: ZeppelinCell) = SwingUtilities.invokeLater {
    render()
    if (cell in shownCells) textArea.caretPosition = cell.offset.coerceAtMost(textArea.document.length)
  }

  private fun render() {
    syncDocumentToCells()
    val cells = note.cells
    val selected = selectedCell
    val caretInCell = selected?.let { textArea.caretPosition - it.offset } ?: 0
    var offset = 0
    cells.forEach {
      it.offset = offset
      offset += it.source.length + 1
    }
    if (cells.size != shownCells.size) askedCells.clear()
    shownCells = cells
    val text = textOf(cells)
    if (text != editor.document.text) {
      rendering = true
      try {
        editor.document.setText(text)
      }
      finally {
        rendering = false
      }
      val caret = if (selected != null && selected in cells) selected.offset + caretInCell.coerceIn(0, selected.source.length) else 0
      textArea.caretPosition = caret.coerceIn(0, textArea.document.length)
    }
    showSelectedCellOutput()
  }

  private fun showSelectedCellOutput() {
    val cell = selectedCell ?: return
    val title = cell.title?.let { "$it - " } ?: ""
    output.text = "$title${cell.status}" + (if (cell.isLaunched) " ${cell.progress}%" else "")
    inlaysListener.showCell(editor, cell)
  }

  override fun actionNotify(body: ZeppelinEditorActionListener.(ZeppelinEditorActionListener) -> Unit) {
    actionListeners.forEach {
      try {
        it.body(it)
      }
      catch (t: Throwable) {
        Logger.getInstance(ZeppelinEditor::class.java).warn(t)
      }
    }
  }

  override fun addActionListener(listener: ZeppelinEditorActionListener) {
    actionListeners.add(listener)
  }

  override fun removeActionListener(listener: ZeppelinEditorActionListener) {
    actionListeners.remove(listener)
  }

  override fun getComponent(): JComponent = panel
  override fun getPreferredFocusedComponent(): JComponent = textArea
  override fun getName(): String = "Zeppelin"
  override fun setState(state: FileEditorState) {}
  override fun isModified(): Boolean = false
  override fun isValid(): Boolean = !disposed
  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}

  override fun dispose() {
    disposed = true
    note.removeNotebookChangeListener(noteListener)
    EditorFactory.getInstance().releaseEditor(editor)
  }

  /** The ids of the actions of the editor's own toolbar. */
  object ActionsIds {
    const val OPEN_DEPENDENCIES = "ZeppelinOpenDependencies"
  }

  companion object {
    /** The group of the editor's cell actions in plugin.xml, shown as the editor's toolbar. */
    const val ACTIONS_GROUP = "ZeppelinEditorActions"

    /** The cells' texts of the editor's [text]: a new cell starts at each line that starts with "%". */
    fun splitCells(text: String): List<String> {
      val cells = mutableListOf<StringBuilder>()
      text.split("\n").forEach { line ->
        if (line.startsWith("%") || cells.isEmpty()) cells.add(StringBuilder(line))
        else cells.last().append("\n").append(line)
      }
      return cells.map { it.toString() }
    }

    private fun <T> onEdt(body: () -> T): T {
      if (SwingUtilities.isEventDispatchThread()) return body()
      var result: Result<T>? = null
      SwingUtilities.invokeAndWait { result = runCatching(body) }
      return result!!.getOrThrow()
    }
  }
}

package com.intellij.bigdatatools.visualization.inlays

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * The output components of a notebook editor's cells, one [NotebookInlayComponent] per cell, made on first use. The
 * host's editor has no block inlays between its lines, so [component], which the notebook editor shows below its
 * text, hosts the one of the cell under the caret ([show]). The manager is kept in the editor's user data.
 */
class InlaysManagerImpl(val editor: EditorImpl) : Disposable {
  private val inlayMap = LinkedHashMap<NotebookCell, InlayComponent>()

  val inlays: Map<NotebookCell, InlayComponent>
    get() = inlayMap

  val component = JPanel(BorderLayout())

  /** Told the cell whose output settings (its graph config) the user changed. */
  var onSettingsSaved: ((NotebookCell) -> Unit)? = null

  private var shownCell: NotebookCell? = null

  init {
    editor.putUserData(EDITOR_INLAYS_MANAGER_KEY, this)
  }

  fun getInlay(cell: ZeppelinCell): NotebookInlayComponent {
    (inlayMap[cell] as? NotebookInlayComponent)?.let { return it }
    val inlay = NotebookInlayComponent(cell, editor)
    Disposer.register(this, inlay)
    inlay.onSettingsSaved = { onSettingsSaved?.invoke(cell) }
    inlayMap[cell] = inlay
    if (cell == shownCell) show(cell)
    return inlay
  }

  /** Shows the output of [cell] (nothing for null or a cell without one) and marks it as the selected one. */
  fun show(cell: NotebookCell?) {
    inlayMap.keys.filter { it.note.cells.none { c -> c === it } }.forEach { removed -> inlayMap.remove(removed)?.let { Disposer.dispose(it as Disposable) } }
    shownCell = cell
    inlayMap.forEach { (c, inlay) -> (inlay as NotebookInlayComponent).selected = c == cell }
    val inlay = cell?.let { inlayMap[it] }
    if (component.componentCount == 1 && component.getComponent(0) === inlay) return
    component.removeAll()
    inlay?.let { component.add(it, BorderLayout.CENTER) }
    component.revalidate()
    component.repaint()
  }

  override fun dispose() {
    editor.putUserData(EDITOR_INLAYS_MANAGER_KEY, null)
  }

  companion object {
    val EDITOR_INLAYS_MANAGER_KEY: Key<InlaysManagerImpl> = Key.create("bdt.notebook.inlays.manager")
  }
}

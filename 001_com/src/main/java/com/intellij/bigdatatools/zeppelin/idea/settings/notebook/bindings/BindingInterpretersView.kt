/*
 * Reads the note's interpreter bindings on a pooled thread, then builds one check box per
 * interpreter on the event thread and adds them to a vertical panel. Until that load ends,
 * getBindings returns an empty list. A failed read is logged and leaves the panel empty.
 */
package com.intellij.bigdatatools.zeppelin.idea.settings.notebook.bindings

import com.intellij.bigdatatools.zeppelin.components.containers.controller.ZeppelinNoteController
import com.intellij.bigdatatools.zeppelin.models.interpreter.Interpreter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities

/** The interpreter settings of the controller's note, read from the server, each with a check box for its binding. */
class BindingInterpretersView(controller: ZeppelinNoteController) {
  private val panel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  /**
   * Replaced only on the event thread. Each pair keeps an interpreter with its box, so getBindings
   * can copy the interpreter with the box's state.
   */
  private var boxes: List<Pair<Interpreter, JCheckBox>> = emptyList()

  val component: JComponent
    get() = panel

  init {
    ApplicationManager.getApplication().executeOnPooledThread {
      val interpreters = try {
        controller.getInterpreterBindings()
      }
      catch (e: Exception) {
        Logger.getInstance(BindingInterpretersView::class.java).warn("Interpreter bindings of note ${controller.noteId}", e)
        emptyList()
      }
      SwingUtilities.invokeLater {
        boxes = interpreters.map { it to JCheckBox(it.name, it.selected) }
        boxes.forEach { panel.add(it.second) }
        // The boxes are added after the panel may already be laid out, so it has to be laid out
        // again to show them.
        panel.revalidate()
      }
    }
  }

  /** The interpreters as the check boxes choose them. */
  fun getBindings(): List<Interpreter> = boxes.map { (interpreter, box) -> interpreter.copy(selected = box.isSelected) }
}

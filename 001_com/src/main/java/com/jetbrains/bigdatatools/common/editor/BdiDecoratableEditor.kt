/*
 * Puts a file editor into a panel driven by a state object: loading for a LoadingLightVirtualFile,
 * showing otherwise. switchTo exits the old state, enters the new one and repaints. initDelegate
 * builds the inner editor from the factory, disposes any earlier one and registers the new one
 * under this editor. Most FileEditor calls are forwarded to the delegate and fall back to defaults
 * while there is none.
 */
package com.jetbrains.bigdatatools.common.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.bigdatatools.common.editor.state.EditorPanelState
import com.jetbrains.bigdatatools.common.editor.state.LoadingState
import com.jetbrains.bigdatatools.common.editor.state.ShowErrorState
import com.jetbrains.bigdatatools.common.editor.state.ShowingDelegateState
import com.jetbrains.bigdatatools.common.table.editor.LoadingLightVirtualFile
import org.jetbrains.annotations.Nls
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/**
 * An editor that shows a loading state while its file is fetched, then the editor the factory
 * builds for the fetched file, or an error.
 */
class BdiDecoratableEditor(val initialVirtualFile: VirtualFile,
                           val project: Project,
                           private val title: String,
                           private val delegateFactory: (VirtualFile, Project) -> FileEditor) : UserDataHolderBase(), FileEditor {
  val mainPanel = BorderLayoutPanel()

  /**
   * Null until initDelegate runs.
   */
  var delegate: FileEditor? = null
    private set

  private var state: EditorPanelState

  val isInLoadingState: Boolean
    get() = state is LoadingState

  init {
    state = if (initialVirtualFile is LoadingLightVirtualFile)
      LoadingState(this, initialVirtualFile)
    else
      ShowingDelegateState(this, initialVirtualFile)
    state.enterState()
  }

  fun initDelegate(virtualFile: VirtualFile) {
    val editor = delegateFactory(virtualFile, project)
    // The factory runs first, so a failing factory leaves the old delegate in place; the old one
    // is disposed only once a replacement exists.
    delegate?.let { Disposer.dispose(it) }
    delegate = editor
    // Registered under this editor, the delegate is disposed together with it.
    Disposer.register(this, editor)
  }

  fun startShowing(virtualFile: VirtualFile) {
    switchTo(ShowingDelegateState(this, virtualFile))
  }

  fun stopWithError(@Nls message: String) {
    switchTo(ShowErrorState(this, message, initialVirtualFile.name))
  }

  private fun switchTo(newState: EditorPanelState) {
    state.exitState()
    state = newState
    newState.enterState()
    mainPanel.revalidate()
    mainPanel.repaint()
  }

  override fun getComponent(): BorderLayoutPanel = mainPanel

  override fun getPreferredFocusedComponent(): JComponent? = delegate?.preferredFocusedComponent ?: mainPanel

  override fun getName(): String = title

  /**
   * Until a delegate exists, the initial file is reported, which may still be the loading
   * placeholder.
   */
  override fun getFile(): VirtualFile = delegate?.file ?: initialVirtualFile

  override fun setState(state: FileEditorState) {
    delegate?.setState(state)
  }

  override fun isModified(): Boolean = delegate?.isModified ?: false

  override fun isValid(): Boolean = state.isValid()

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {
    delegate?.addPropertyChangeListener(listener)
  }

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {
    delegate?.removePropertyChangeListener(listener)
  }

  override fun dispose() {
    // Only the state is exited here; the delegate is disposed through its Disposer registration.
    state.exitState()
  }

  companion object {
    /**
     * Returns the inner editor of a wrapper, or the given editor when it is not a wrapper or has
     * no delegate yet.
     */
    fun unwrap(editor: FileEditor?): FileEditor? = (editor as? BdiDecoratableEditor)?.delegate ?: editor
  }
}

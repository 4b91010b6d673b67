package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.table.BdiTable
import com.jetbrains.bigdatatools.common.table.OldBdiTable

import java.beans.PropertyChangeListener

import javax.swing.JComponent

class BdiTableEditor(private val virtualFile: VirtualFile, private val table: BdiTable) : UserDataHolderBase(), FileEditor,
                                                                                          ParentAwareFileEditor {
  /**
   * Null when the file has no document.
   */
  val document: Document? = FileDocumentManager.getInstance().getDocument(virtualFile)

  init {
    // Ties the table's lifetime to this editor, so the table is disposed with the editor. This is
    // the only cleanup, since dispose() is empty.
    Disposer.register(this, table.disposable)
  }

  //Should be removed when table editor won't contain old tables
  @Deprecated("Should be removed after we fully move to new tables from DataGrip")
  val isOldTable: Boolean
    get() = table is OldBdiTable

  override fun getComponent(): JComponent = table.component

  override fun getPreferredFocusedComponent(): JComponent = table.preferredFocusedComponent

  override fun getName(): String = virtualFile.nameWithoutExtension

  /**
   * This editor never reports unsaved changes.
   */
  override fun isModified(): Boolean = false

  /**
   * Valid only while the underlying file is valid.
   */
  override fun isValid(): Boolean = virtualFile.isValid

  /**
   * Incoming editor state is ignored, so nothing is restored from it.
   */
  override fun setState(state: FileEditorState) = Unit

  /**
   * The location records only this editor, not a position inside the table.
   */
  override fun getCurrentLocation(): FileEditorLocation = BdiTableEditorLocation(this)

  override fun addPropertyChangeListener(listener: PropertyChangeListener) = Unit


  override fun removePropertyChangeListener(listener: PropertyChangeListener) = Unit

  override fun dispose() = Unit

  override fun getFile(): VirtualFile = virtualFile

  override fun onComponentAdded() {

  }
}

/*
 * Shows the real editor for a file inside the decorated editor. The constructor first picks the
 * file object: a plain text file from the download temp dir that is neither structured nor backed
 * is wrapped in an in-memory file. init creates the delegate from that file if none exists and
 * makes temp-dir text or any table document read-only. enterState puts the delegate's component in
 * place, then may add an edit toolbar, start table search, or add a refresh action. Actions join
 * the delegate's north toolbar when there is one, otherwise a new toolbar goes on top.
 */
package com.jetbrains.bigdatatools.common.editor.state

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.data.StructuredFilesUtil
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.editor.decorator.RemoteEditableFileEditorDecorator
import com.jetbrains.bigdatatools.common.editor.decorator.file.RfsInMemoryFile
import com.jetbrains.bigdatatools.common.editor.decorator.originalFile
import com.jetbrains.bigdatatools.common.editor.decorator.actions.RfsRefreshNonEditableFileAction
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsDownloadedStorageManager
import com.jetbrains.bigdatatools.table.MaterialJBScrollPane
import com.jetbrains.bigdatatools.common.table.editor.BdiTableEditor
import com.jetbrains.bigdatatools.common.table.editor.ParentAwareFileEditor
import com.jetbrains.bigdatatools.common.table.search.SearchAwareMaterialTable
import com.jetbrains.bigdatatools.common.table.search.TablesSearchSession
import com.jetbrains.bigdatatools.common.ui.getNorthComponent
import com.jetbrains.bigdatatools.common.util.ToolbarUtils

class ShowingDelegateState(
  private val editor: BdiDecoratableEditor,
  virtualFile: VirtualFile,
) : EditorPanelState {
  /**
   * All four checks must pass to wrap; structured, backed or non-temp files keep their own object.
   */
  val virtualFile: VirtualFile = when {
    TextEditorProvider.isTextFile(virtualFile) && !StructuredFilesUtil.isStructuredFile(virtualFile.name) && virtualFile !is BackedVirtualFile && RfsDownloadedStorageManager.isInTempDir(
      virtualFile.canonicalPath) -> RfsInMemoryFile(virtualFile)
    else -> virtualFile
  }

  init {
    // An existing delegate is kept as is; only a missing one is created, and from the possibly
    // wrapped file.
    if (editor.delegate == null) editor.initDelegate(this.virtualFile)

    // This is the constructor argument, not the wrapped property, so the path is the original
    // file's.
    val canonicalPath = virtualFile.canonicalPath
    val isInTemp = RfsDownloadedStorageManager.isInTempDir(canonicalPath)
    val isTextEditor = editor.delegate is TextEditor
    val isTableEditor = editor.delegate is BdiTableEditor
    val notSaved = editor.delegate?.file is BackedVirtualFile

    // A temp-dir text document is locked only when the delegate's own file is a BackedVirtualFile.
    if (isInTemp && isTextEditor && notSaved) {
      (editor.delegate as TextEditor).editor.document.setReadOnly(true)
    }

    // Table documents are locked wherever the file lives.
    if (isTableEditor)
      (editor.delegate as? BdiTableEditor)?.document?.setReadOnly(true)
  }

  override fun tabTitle(): String {
    // Throws if no delegate is set.
    return editor.delegate!!.name
  }

  override fun isValid(): Boolean {
    return editor.delegate!!.isValid
  }

  override fun enterState() {
    editor.component.removeAll()

    val delegateEditor = editor.delegate ?: error("Delegate editor is not found for ${editor.file.name}")
    editor.component.add(delegateEditor.component)
    (delegateEditor as? ParentAwareFileEditor)?.onComponentAdded()

    // The edit toolbar is only for text delegates whose own file is not backed but whose
    // originalFile is the in-memory wrapper.
    if (delegateEditor is TextEditor && delegateEditor.file !is BackedVirtualFile && delegateEditor.file?.originalFile is RfsInMemoryFile) {

      val cachedVirtualFile = (virtualFile as? RfsInMemoryFile)?.cachedFile

      // Prefers the wrapper's cached copy path, falling back to this state's file path.
      val canonicalPath = cachedVirtualFile?.canonicalPath ?: virtualFile.canonicalPath
      val isInTemp = RfsDownloadedStorageManager.isInTempDir(canonicalPath)
      if (isInTemp) {
        val fileEditorDecorator = RemoteEditableFileEditorDecorator(delegateEditor)
        addToolbar(fileEditorDecorator.createActions())
      }
    }
    ((editor.preferredFocusedComponent as? MaterialJBScrollPane)?.table as? SearchAwareMaterialTable)
      ?.apply {
        TablesSearchSession(editor.project, editor.component, listOf(this)).setupComponentAndStart()
      }

    if (delegateEditor is BdiTableEditor) {
      // The anonymous subclass also implements RightAlignedToolbarAction, so the refresh action
      // sits at the right.
      if (delegateEditor.isOldTable && RfsDownloadedStorageManager.isInTempDir(virtualFile.canonicalPath)) {
        addToolbar(listOf(object : RfsRefreshNonEditableFileAction(), RightAlignedToolbarAction {}))
      }
    }

  }

  /**
   * Looks in the north slot of the delegate's component, or the editor's if there is no delegate;
   * returns null unless that slot is an ActionToolbar whose group is a DefaultActionGroup.
   */
  private fun getToolbarActionGroup(): DefaultActionGroup? {
    val delegateEditor = editor.delegate
    val delegateComp = delegateEditor?.component ?: editor.component
    val northPanel = delegateComp.getNorthComponent()
    return (northPanel as? ActionToolbar)?.actionGroup as? DefaultActionGroup
  }

  /**
   * Appending to a found group keeps one toolbar; otherwise a new one is built for the editor
   * component and placed on top.
   */
  private fun addToolbar(actions: List<AnAction>) {
    val actionGroup = getToolbarActionGroup()
    if (actionGroup != null) {
      actions.forEach {
        actionGroup.add(it)
      }
    }
    else {
      val defaultActionGroup = DefaultActionGroup(actions)
      val toolBar = ToolbarUtils.createActionToolbar(editor.component, "BdtRfsEditor", defaultActionGroup, true)
      editor.component.addToTop(toolBar.component)
    }
  }

  override fun exitState() {
  }
}

/*
 * Shows a remote file system directory as a tree table with an optional details side panel, and
 * swaps in an error panel when the editor's root path fails to load. The driver and root path come
 * from the virtual file's user data, and the tree viewer is disposed together with the editor. A
 * driver listener reacts to node, children and tree updates in two ways: it refreshes details for
 * the selected node, and it re-checks the root path's status, calling updateMainPanel on the UI
 * thread. Tree state and selected paths are written back to the virtual file so they can be reused
 * later. Each details component is tied to a per-selection disposable that is replaced on every
 * refresh.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.util.treeView.TreeState
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.layout.migLayout.createLayoutConstraints
import com.intellij.ui.layout.migLayout.patched.MigLayout
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProvider
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details.getComponent
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsViewerEditorProvider.Companion.RFS_EDITOR_VIEWER_DRIVER
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsViewerEditorProvider.Companion.RFS_EDITOR_VIEWER_PATH
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsViewerEditorProvider.Companion.RFS_EDITOR_VIEWER_SELECTED_PATH
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsViewerEditorProvider.Companion.RFS_TREE_STATE
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoChildren
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.common.ui.setCenterComponent
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.ToolbarUtils
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import net.miginfocom.layout.ConstraintParser
import java.awt.BorderLayout
import java.awt.Dimension
import java.beans.PropertyChangeListener
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

class RfsTreeTableViewerEditor(val project: Project, val virtualFile: VirtualFile) : UserDataHolderBase(), FileEditor {
  /**
   * Driver and path must already be stored on the virtual file before construction; if either is
   * missing, error() throws IllegalStateException and no editor is created.
   */
  private val driver = virtualFile.getUserData(RFS_EDITOR_VIEWER_DRIVER) ?: error("Cannot find Driver for file ${virtualFile.path}")
  private val path = virtualFile.getUserData(RFS_EDITOR_VIEWER_PATH) ?: error("Cannot find Rfs Path for file ${virtualFile.path}")

  /**
   * Registered under this editor, so disposing the editor also disposes the viewer.
   */
  private val viewer = RfsTreeTableViewer(project, driver, path).also {
    Disposer.register(this, it)
  }

  /**
   * Always returns the same panel; updateMainPanel only swaps its contents between the normal and
   * error layouts.
   */
  override fun getComponent() = mainPanel
  private val mainPanel = JPanel(BorderLayout())

  /**
   * Horizontal split: the tree gets 80% of the width and the details panel the remaining 20%.
   */
  private val splitter = OnePixelSplitter(false, 0.8f)

  private val metaInfoProvider: DriverFileMetaInfoProvider = driver.metaInfoProvider
  /**
   * Parent of the current details component; updateDetails disposes it and creates a new one
   * whenever a node is selected.
   */
  private var curWindowDisposable = Disposer.newDisposable()
  /**
   * True while the error panel is displayed; updateMainPanel compares against it to avoid
   * rebuilding when nothing changes.
   */
  private val showErrorPanel = AtomicBoolean(false)

  /**
   * Null while the details panel is hidden; it is created lazily by updateDetails.
   */
  private var infoPanel: JPanel? = null

  /**
   * Callbacks may arrive off the UI thread, so every Swing access below is deferred with
   * invokeLater.
   */
  private val errorListener = object : DriverRfsListener {
    override fun nodeUpdated(path: RfsPath) {
      invokeLater {
        // Details are refreshed only when the updated node is the one currently selected.
        if (getSelectedNode()?.rfsPath == path)
          updateDetails()
      }
    }

    // A loaded file info is handled exactly like a node update.
    override fun fileInfoLoaded(path: RfsPath, fileInfo: SafeResult<FileInfo>) = nodeUpdated(path)

    override fun childrenLoaded(path: RfsPath, children: SafeResult<RfsFileInfoChildren>) {
      invokeLater {
        val selectedPath = getSelectedNode()?.rfsPath
        // startsWith also matches when the selection lies below the path whose children were
        // loaded, not only on the path itself.
        if (selectedPath != null && selectedPath.startsWith(path))
          updateDetails()
      }

      // Only the editor's root path drives the main panel: an ErrorResult shows the error view,
      // and any other result (the cast yields null) restores the normal view.
      if (this@RfsTreeTableViewerEditor.path == path)
        invokeLater { updateMainPanel((children as? ErrorResult)?.exception) }
    }

    override fun treeUpdated(path: RfsPath, propagate: Boolean) {
      // Runs on a pooled thread so the getFileStatus and listStatus driver calls below stay off
      // the UI thread.
      executeOnPooledThread {
        invokeLater {
          val selectedPath = getSelectedNode()?.rfsPath
          if (selectedPath != null && selectedPath.startsWith(path))
            updateDetails()
        }

        // The root is re-checked when the updated path is the root itself, or when it is an
        // ancestor of the root and propagate is set.
        if ((this@RfsTreeTableViewerEditor.path.startsWith(path) && propagate)
            || this@RfsTreeTableViewerEditor.path == path) {
          val fileError = (driver.getFileStatus(this@RfsTreeTableViewerEditor.path) as? ErrorResult)
          val childrenError = (driver.listStatus(this@RfsTreeTableViewerEditor.path) as? ErrorResult)
          // A file status error wins over a listing error; if both are null, the normal view is
          // restored.
          invokeLater { updateMainPanel(fileError?.exception ?: childrenError?.exception) }
        }
      }
    }
  }

  /**
   * The splitter's first component is set in initSplitter before setNormalView places the splitter
   * into the main panel.
   */
  init {
    restoreTreeState()
    initSelectPathListener()
    initSplitter()
    setNormalView()

    driver.addListener(errorListener)

    // Supplies a help id for this component; every other data id gets null.
    DataManager.registerDataProvider(component) { dataId ->
      when (PlatformDataKeys.HELP_ID.`is`(dataId)) {
        true -> "big.data.tools.file.viewer"
        else -> null
      }
    }
  }

  override fun getFile() = virtualFile

  override fun dispose() {
    driver.removeListener(errorListener)
    // Saves the tree's expansion and selection state on the virtual file, so restoreTreeState can
    // reapply it when a new editor opens the same file.
    TreeState.createOn(viewer.tree).also { virtualFile.putUserData(RFS_TREE_STATE, it) }
    // Needed explicitly because the initial disposable from the field initializer is never
    // registered under this editor.
    Disposer.dispose(curWindowDisposable)
  }

  override fun getPreferredFocusedComponent(): JComponent = viewer.component

  override fun getName(): String = path.stringRepresentation()

  /**
   * The editor keeps no external state: setState ignores input, the editor is never modified, it
   * always reports valid and it has no location.
   */
  override fun setState(state: FileEditorState) = Unit

  override fun isModified(): Boolean = false

  override fun isValid(): Boolean = true

  override fun addPropertyChangeListener(listener: PropertyChangeListener) = Unit

  override fun removePropertyChangeListener(listener: PropertyChangeListener) = Unit

  override fun getCurrentLocation(): FileEditorLocation? = null

  fun updateMainPanel(exception: Throwable?) {
    // Returns early when the requested view is already shown. For example, a null exception with
    // showErrorPanel false gives true == true and returns; a non-null exception with
    // showErrorPanel false gives false == true and rebuilds.
    if ((exception == null) == !showErrorPanel.get())
      return

    // Clears both the toolbar and the center region before the new layout is added.
    mainPanel.removeAll()
    if (exception == null) {
      showErrorPanel.set(false)
      setNormalView()
    }
    else {
      showErrorPanel.set(true)
      setErrorPanel(exception)
    }
  }

  private fun setErrorPanel(exception: Throwable) {
    // Runs at once when called on the UI thread; otherwise the caller blocks until the panel has
    // been built.
    invokeAndWaitIfNeeded {
      val errorPanel = RfsEditorErrorPanel(exception, this)

      // The toolbar targets the error panel, so its actions take their data context from that
      // panel.
      mainPanel.add(createToolbar(errorPanel), BorderLayout.NORTH)
      mainPanel.add(errorPanel, BorderLayout.CENTER)
      mainPanel.revalidate()
      mainPanel.repaint()
    }
  }

  private fun setNormalView() {
    invokeAndWaitIfNeeded {
      // The same tree and splitter are reused, so tree state survives switching from the error
      // view back to normal.
      mainPanel.add(createToolbar(viewer.tree), BorderLayout.NORTH)
      mainPanel.add(splitter, BorderLayout.CENTER)
      mainPanel.revalidate()
      mainPanel.repaint()
    }
  }

  private fun restoreTreeState() {
    (virtualFile.getUserData(RFS_TREE_STATE))?.applyTo(viewer.tree)
  }

  private fun initSelectPathListener() {
    // Stores the rfsPath of every selected path that resolves to a driver node; others are
    // dropped, and an empty selection stores an empty list.
    viewer.tree.addTreeSelectionListener { selectionEvent ->
      virtualFile.putUserData(
        RFS_EDITOR_VIEWER_SELECTED_PATH,
        viewer.tree.selectionPaths.orEmpty().mapNotNull { DriverRfsTreeUtil.getLastDriverNode(it)?.rfsPath }
      )
    }
  }

  private fun initSplitter() {
    // Details are rebuilt whenever the viewer notifies its listeners.
    viewer.addListener {
      updateDetails()
    }

    splitter.firstComponent = viewer.component
    updateDetails()
  }

  /**
   * A fresh toolbar is built on every switch between the normal and error views.
   */
  fun createToolbar(targetComponent: JComponent): JPanel {
    RfsColumnVisibility.scrollBarSetup(driver, viewer.treeTable)

    val defaultActionGroup = DefaultActionGroup()
    defaultActionGroup.add(RfsColumnVisibility.createAction(driver, viewer.treeTable))
    defaultActionGroup.addSeparator()
    defaultActionGroup.add(ActionManager.getInstance().getAction("BigDataTools.RfsViewer.Toolbar.RfsActionGroup"))

    val leftToolbar = ToolbarUtils.createActionToolbar("RfsViewerEditor", defaultActionGroup, true).also {
      it.targetComponent = targetComponent
    }

    val rightToolbar = ToolbarUtils.createActionToolbar(
      "RfsViewerEditor", DefaultActionGroup(
      object : DumbAwareToggleAction(MessagesBundle.message("file.viewer.toggle.details"), null, AllIcons.Actions.PreviewDetails) {
        override fun isSelected(e: AnActionEvent) = RfsFileViewerSettings.instance.showDetailsPanel
        override fun getActionUpdateThread() = ActionUpdateThread.BGT
        override fun setSelected(e: AnActionEvent, state: Boolean) {
          // Inverts the stored setting rather than using state, then updateDetails shows or
          // removes the panel to match it.
          RfsFileViewerSettings.instance.showDetailsPanel = !RfsFileViewerSettings.instance.showDetailsPanel
          updateDetails()
        }
      }), true).also {
      it.setLayoutPolicy(ActionToolbar.NOWRAP_LAYOUT_POLICY)
      it.targetComponent = targetComponent
    }

    // With no insets or gaps, the left toolbar takes the growing column and the right toggle keeps
    // its preferred width.
    val lc = createLayoutConstraints(0, 0).noVisualPadding().fill()
    val ac = ConstraintParser.parseColumnConstraints("[grow][pref!]")

    return JPanel(MigLayout(lc, ac)).apply {
      border = IdeBorderFactory.createBorder(SideBorder.BOTTOM)
      add(leftToolbar.component)
      add(rightToolbar.component)
    }
  }

  private fun createInfoPanel(): JPanel {
    return JPanel(BorderLayout()).also { container ->

      val title = JLabel(MessagesBundle.message("file.viewer.details.title")).also { label ->
        label.border = BorderFactory.createCompoundBorder(IdeBorderFactory.createBorder(SideBorder.BOTTOM), JBUI.Borders.emptyLeft(5))

        // The title's height matches the table header height, so the two rows line up across the
        // splitter.
        viewer.treeTable.table.tableHeader.preferredSize.also {
          label.preferredSize = Dimension(label.preferredSize.width, it.height)
        }
      }
      container.add(title, BorderLayout.NORTH)

      //empty body
      container.add(JLabel(MessagesBundle.message("file.viewer.details.empty"), SwingConstants.CENTER))
    }
  }

  /**
   * There are three cases: if the setting is off, the panel is removed; if nothing is selected, a
   * placeholder is shown; otherwise the disposable is replaced and the selected node's details are
   * loaded.
   */
  fun updateDetails() {
    if (!RfsFileViewerSettings.instance.showDetailsPanel) {
      splitter.secondComponent = null
      infoPanel = null
      return
    }

    val driverNode = getSelectedNode()
    if (driverNode == null) {
      // A fresh placeholder is created each time nothing is selected, which discards any details
      // that were shown before.
      infoPanel = createInfoPanel()

      splitter.secondComponent = infoPanel
      return
    }

    // Releases whatever the previous details component registered before the new one is built.
    Disposer.dispose(curWindowDisposable)
    curWindowDisposable = Disposer.newDisposable()
    // Registered under the editor, so closing the editor also releases the current details
    // component.
    Disposer.register(this, curWindowDisposable)

    if (infoPanel == null) {
      infoPanel = createInfoPanel()
      splitter.secondComponent = infoPanel
    }
    infoPanel?.also {
      // The details component is tied to the new disposable and wrapped in a borderless scroll
      // pane as the panel's center.
      val component = metaInfoProvider.getFileDetails(driverNode, curWindowDisposable).getComponent()
      val scrollPanel = JBScrollPane(component).also {
        it.border = BorderFactory.createEmptyBorder()
      }
      it.setCenterComponent(scrollPanel)
      it.revalidate()
      it.repaint()
    }
  }

  /**
   * Only the first selected path is considered; the result is null when nothing is selected or
   * when getLastDriverNode yields null.
   */
  fun getSelectedNode(): DriverFileRfsTreeNode? = viewer.tree.selectionPaths?.firstOrNull()?.let { DriverRfsTreeUtil.getLastDriverNode(it) }
}

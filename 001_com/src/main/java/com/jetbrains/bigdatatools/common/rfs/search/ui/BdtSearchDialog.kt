/*
 * Shows a search panel in a modeless, undecorated IDE dialog that acts like a popup. The
 * constructor builds the dialog, ties the panel's lifetime to the dialog, and closes the dialog on
 * Escape, when a search finishes, when a project closes, or when the dialog loses focus. The last
 * three are skipped while the panel is pinned, except on project close. Resizing is done through
 * mouse preprocessors on the glass pane because the dialog has no native frame. The size is stored
 * under a fixed dimension key.
 */
package com.jetbrains.bigdatatools.common.rfs.search.ui

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectCloseListener
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.WindowStateService
import com.intellij.openapi.wm.impl.IdeGlassPaneImpl
import com.intellij.ui.PopupBorder
import com.intellij.ui.WindowResizeListener
import com.intellij.ui.WindowRoundedCornersManager
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.Component
import java.awt.Cursor
import java.awt.Dialog
import javax.swing.JComponent
import javax.swing.JRootPane
import javax.swing.border.Border

/**
 * The dialog owns the search panel: disposing the dialog disposes the panel.
 */
class BdtSearchDialog(project: Project, private val searchPanel: BdtSearchPanel) :
  DialogWrapper(project, null, true, IdeModalityType.MODELESS, false) {

  init {
    // DialogWrapper.init() must run first, so that rootPane, window and peer exist before the
    // steps below use them.
    init()

    Disposer.register(disposable, searchPanel)

    val escape = ActionManager.getInstance().getAction("EditorEscape")
    // Uses the editor's Escape shortcut if that action exists, or the standard Escape otherwise,
    // and unregisters it when the dialog is disposed.
    DumbAwareAction.create { doCancelAction() }.registerCustomShortcutSet(
      escape?.shortcutSet ?: CommonShortcuts.ESCAPE, rootPane, disposable
    )

    // With no default button, Enter goes to the search panel instead of closing the dialog.
    rootPane.defaultButton = null
    rootPane.windowDecorationStyle = JRootPane.NONE

    rootPane.border = PopupBorder.Factory.create(true, true)
    isUndecorated = true
    // A pinned panel keeps the dialog open after a search finishes.
    searchPanel.setSearchFinishedHandler(Runnable { if (searchPanel.isPinned) return@Runnable; doCancelAction() })

    if (WindowRoundedCornersManager.isAvailable()) {
      WindowRoundedCornersManager.setRoundedCorners(window)
    }
    // This closes the dialog on any project close, not only its own, and the connection ends with
    // the dialog's disposable.
    ApplicationManager.getApplication().messageBus.connect(disposable).subscribe(ProjectCloseListener.TOPIC, object : ProjectCloseListener {
      override fun projectClosed(project2: Project) {
        doCancelAction()
      }
    })
    setupResizeListener()

    // The peer window is cast to Dialog, so the peer is assumed to be an AWT Dialog here.
    val dialog = peer.window as Dialog
    UIUtil.markAsPossibleOwner(dialog)
    dialog.background = UIUtil.getPanelBackground()
    setupMinimumAndPreferredSize(project)

    // Losing focus closes the dialog unless the panel is pinned.
    setOnDeactivationAction { if (!searchPanel.isPinned) doCancelAction() }
  }

  private fun setupResizeListener() {
    val glassPane = rootPane.glassPane as IdeGlassPaneImpl

    // Lets the undecorated dialog be resized by dragging its edges.
    val resizeListener: WindowResizeListener = object : WindowResizeListener(rootPane, JBUI.insets(4), null) {
      private var lastCursor: Cursor? = null
      override fun setCursor(content: Component, cursor: Cursor) {
        // The update is skipped only when the default cursor is requested again right after the
        // default cursor, which avoids redundant glass-pane cursor calls.
        if (lastCursor != cursor || lastCursor != Cursor.getDefaultCursor()) {
          glassPane.setCursor(cursor, this)
          lastCursor = cursor
          if (content is JComponent) {
            IdeGlassPaneImpl.savePreProcessedCursor(content, content.getCursor())
          }
          super.setCursor(content, cursor)
        }
      }
    }
    glassPane.addMousePreprocessor(resizeListener, disposable)
    glassPane.addMouseMotionPreprocessor(resizeListener, disposable)
  }

  private fun setupMinimumAndPreferredSize(project: Project) {
    val minimumSize = JBUI.size(350, 200)
    // When a size is already stored under the key, the panel asks only for 350x200 and the stored
    // size is used. On first open, it defaults to 500x400.
    searchPanel.preferredSize = if (WindowStateService.getInstance(project).getSize(DIMENSION_SETTINGS_KEY) != null) {
      minimumSize
    }
    else {
      JBUI.size(500, 400)
    }
    contentPane.minimumSize = minimumSize
  }

  override fun createContentPaneBorder(): Border? = null

  override fun createCenterPanel(): BdtSearchPanel = searchPanel

  override fun getDimensionServiceKey(): String = DIMENSION_SETTINGS_KEY

  companion object {
    private const val DIMENSION_SETTINGS_KEY = "bdt.search.popup.dimension"
  }
}

/*
 * Adds a full-text search action to the remote file system pane. It opens a resizable search popup
 * whose size is remembered under one settings key. The popup closes when a search finishes unless
 * the panel is pinned, and pinning also controls whether a click outside closes it. The action
 * shows only when one driver node is selected and that driver supports search.
 */
package com.jetbrains.bigdatatools.rfs.search

import com.intellij.icons.AllIcons
import com.intellij.ide.IdeEventQueue
import com.intellij.ide.lightEdit.LightEditCompatible
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.WindowStateService
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.search.ui.BdtSearchPanel
import com.jetbrains.bigdatatools.ui.setCancelOnClickOutside
import com.jetbrains.bigdatatools.util.MessagesBundle

import java.awt.Dimension

class BdtFullTextSearchAction(pane: RfsPaneActionsOwner) : RfsProjectPaneAction(pane, MessagesBundle.message("action.search.text")),
                                                           LightEditCompatible {
  /**
   * Set anew on each actionPerformed before the popup is shown. The panel handlers read it only
   * when they fire, so they always reach the current popup.
   */
  private lateinit var searchBalloon: JBPopup

  init {
    templatePresentation.description = MessagesBundle.message("action.search.hint")
    templatePresentation.icon = AllIcons.Actions.Find
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.getData(CommonDataKeys.PROJECT) ?: return

    val popup = IdeEventQueue.getInstance()
    // Closes any other open popups first, so the search popup does not open on top of them.
    popup.popupManager.closeAllPopups(false)

    val searchPopUpView = BdtSearchPanel(project)

    searchPopUpView.setSearchFinishedHandler {
      if (!searchPopUpView.isPinned) {
        searchBalloon.cancel()
      }
    }

    // A pinned panel keeps the popup open when the user clicks elsewhere. Unpinning makes an
    // outside click close it again.
    searchPopUpView.setOnPinStatusChanged { isPinned -> searchBalloon.setCancelOnClickOutside(!isPinned) }

    searchBalloon = JBPopupFactory.getInstance().
      createComponentPopupBuilder(searchPopUpView, searchPopUpView.searchField).
      setProject(project).
      setModalContext(false).
      setCancelOnClickOutside(!searchPopUpView.isPinned).
      setRequestFocus(true).
      setCancelKeyEnabled(true).
      addUserData("SIMPLE_WINDOW").
      setResizable(true).
      setMovable(true).
      setDimensionServiceKey(project, DIMENSION_SETTINGS_KEY, true).
      setLocateWithinScreenBounds(false).
      createPopup()
    // Ties the panel's lifetime to the popup: disposing the popup also disposes the panel.
    Disposer.register(searchBalloon, searchPopUpView)

    val minimumSize: Dimension = JBUI.size(350, 200)
    // With no saved size yet, the popup opens at 500x400. Once a size is stored, the dimension
    // service restores it, so only the 350x200 minimum is given as the preferred size.
    searchPopUpView.preferredSize =
      if (WindowStateService.getInstance(project).getSize(DIMENSION_SETTINGS_KEY) == null) JBUI.size(500, 400) else minimumSize
    searchBalloon.minimumSize = minimumSize

    searchBalloon.showCenteredInCurrentWindow(project)
  }

  override fun update(e: AnActionEvent) {
    val selectedValues = getSelectedDriverNodes()
    // all() is true on an empty list, so the single-selection check is what keeps the action
    // hidden when nothing is selected.
    e.presentation.isVisible = isSingleDriverSelect() && selectedValues.all { it.driver.isSearchSupported }
    super.update(e)
  }

  companion object {
    private const val DIMENSION_SETTINGS_KEY = "bdt.search.popup.dimension"
  }
}

/*
 * Shows a popup that searches one remote file system connection, taken from the initial tree
 * node's driver, and lists the matches under a search field. Each edit of the field calls
 * rebuildList, which queries BdtConnectionSearcher asynchronously and fills the shared list model
 * on the event dispatch thread. A trailing MoreSearchElement marks further batches, and choosing
 * it loads the next one instead of acting on a file. Enter or a double click selects the match in
 * the project view tree and records the query in a recent-search list, which the search icon shows
 * as history. Layout mode, pin state, last query and history live in the BdtSearchSettings
 * singleton, and init() can run again to rebuild the layout when the mode changes.
 */
package com.jetbrains.bigdatatools.common.rfs.search.ui

import com.intellij.find.editorHeaderActions.Utils
import com.intellij.icons.AllIcons
import com.intellij.ide.IdeBundle
import com.intellij.ide.actions.BigPopupUI
import com.intellij.ide.actions.runAnything.RunAnythingPopupUI
import com.intellij.openapi.Disposable
import com.intellij.openapi.MnemonicHelper
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.impl.FontInfo
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LoadingDecorator
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ClientProperty
import com.intellij.ui.CollectionListModel
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.Gray
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.SideBorder
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TextIcon
import com.intellij.ui.WindowMoveListener
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.layout.migLayout.createLayoutConstraints
import com.intellij.ui.layout.migLayout.patched.MigLayout
import com.intellij.ui.popup.PopupState
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.Advertiser
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.bigdatatools.common.rfs.search.BdtFullTextSearchEditorHelper
import com.jetbrains.bigdatatools.common.rfs.search.impl.BdtConnectionSearcher
import com.jetbrains.bigdatatools.common.rfs.search.impl.BdtSearchSettings
import com.jetbrains.bigdatatools.common.rfs.search.impl.MoreSearchElement
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchElement
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector.Companion.getDriverType
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.rfs.util.RfsUtil
import com.jetbrains.bigdatatools.ui.doOnChange
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.ToolbarUtils
import com.jetbrains.bigdatatools.util.invokeLater
import net.miginfocom.layout.ConstraintParser
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.Point
import java.awt.MouseInfo
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities
import javax.swing.event.ListSelectionListener

class BdtSearchPanel(project: Project, initialNode: DriverFileRfsTreeNode) : BigPopupUI(project) {

  private val driver = initialNode.driver

  /**
   * Starts with empty text on a transparent background; the init block gives it the field's font,
   * transform, top inset and hint message.
   */
  private val hintTextIcon = TextIcon("", JBUI.CurrentTheme.BigPopup.searchFieldGrayForeground(), Gray.TRANSPARENT, 0)

  /**
   * Drawn after the typed text, since isIconBeforeText is false, and attached only while the field
   * is empty for drivers other than Zeppelin.
   */
  private val hintExtension = object : ExtendableTextComponent.Extension {

    override fun getIcon(hovered: Boolean) = hintTextIcon

    override fun isIconBeforeText() = false
  }

  /**
   * Backs searchList; after a batched search its last item may be a MoreSearchElement placeholder
   * rather than a real match.
   */
  internal val model = CollectionListModel<SearchElement>()
  /**
   * createList returns this same instance, so the base class's myResultsList and searchList are
   * one object and share this model.
   */
  internal val searchList = JBList(model).apply {
    isExpandableItemsEnabled = false
  }

  /**
   * Waits 250 ms before showing the spinner, so fast searches never show it.
   */
  internal val loadingDecorator = LoadingDecorator(JLabel(EmptyIcon.ICON_16), this, 250, true, AsyncProcessIcon("FindInPathLoading"))
  internal val infoLabel = JBLabel("", UIUtil.ComponentStyle.SMALL)

  /**
   * Exists only in idea mode and must be released through EditorFactory whenever the suggestions
   * panel leaves that mode or the panel is disposed.
   */
  private var previewEditor: EditorImpl? = null
  /**
   * Remembered so that rebuilding the suggestions panel can dispose the previous editor-based
   * renderer before a new one is created.
   */
  private var cellRenderer: Disposable? = null
  /**
   * Kept so a rebuild can detach the old preview listener from the list's selection model, so that
   * listener stops updating the preview.
   */
  private var selectionListener: ListSelectionListener? = null

  init {
    // Builds the header, search field, results panel and advertiser before the field and list are
    // configured below.
    init()
    val viewType = BigPopupUI.ViewType.FULL
    updateViewType(viewType)


    DumbAwareAction.create {
      // When the selected row is the more placeholder, Enter loads the next batch; otherwise it
      // selects the match in the project tree.
      if (!processClickOnMore()) focusInTree(project)
    }.registerCustomShortcutSet(CustomShortcutSet.fromString("ENTER"), mySearchField, this)

    DumbAwareAction.create {
      if (!processClickOnMore()) {
        focusInTree(project)
        // The modified Enter shortcuts do the same tree selection and then also open the match in
        // an editor.
        openInEditor(project)
      }
    }.registerCustomShortcutSet(CustomShortcutSet.fromString("shift ENTER", "alt ENTER", "alt shift ENTER", "meta ENTER"),
                                mySearchField,
                                this)


    myResultsList.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        // locationToIndex gives -1 when the list is empty, and then the click is ignored.
        val index = myResultsList.locationToIndex(e.point).takeIf { it != -1 } ?: return
        searchList.selectedIndex = index
        // A single click already loads the next batch on the placeholder, while real matches need
        // a double click.
        if (!processClickOnMore() && e.clickCount == 2) {
          focusInTree(project)
        }
      }
    })

    mySearchField.border = IdeBorderFactory.createBorder(SideBorder.TOP)
    mySearchField.addExtension(RealSearchExtension())

    mySearchField.isOpaque = true
    mySearchField.background = JBUI.CurrentTheme.BigPopup.searchFieldBackground()
    hintTextIcon.font = mySearchField.font
    hintTextIcon.setFontTransform(FontInfo.getFontRenderContext(mySearchField).transform)
    hintTextIcon.setInsets(JBUIScale.scale(3), 0, 0, 0)
    hintTextIcon.setText(MessagesBundle.message("search.view.field.empty.text.s3"))
    // Zeppelin drivers restore the query that dispose saved for their driver type; other drivers
    // start from the initial node's path, or an empty field when it has none.
    if (driver.getDriverType() == DriverType.ZEPPELIN) {
      mySearchField.text = BdtSearchSettings.getInstance().queryString[driver.getDriverType()] ?: ""
    }
    else {
      mySearchField.text = initialNode.fileInfo?.path?.stringRepresentation() ?: ""
    }
    if (mySearchField.text.isNotBlank()) {
      // Selecting the prefilled text lets the first keystroke replace it.
      mySearchField.select(0, mySearchField.text.length)
    }

    updateSearchFiledHintExtension()

    DumbAwareAction.create {
      if (!processClickOnMore())
        // Tab copies the selected match's path into the field, which in turn triggers a new search
        // through the change listener.
        completePathInSearchField()
    }.registerCustomShortcutSet(CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)), mySearchField)

    // The first search runs immediately for the prefilled text, before the change listener is
    // attached.
    rebuildList()
    mySearchField.doOnChange {
      rebuildList()
      updateSearchFiledHintExtension()
    }
    // Runs after rebuildList has set the searching text, so the welcome text shows until the first
    // result arrives and replaces it.
    searchList.emptyText.text = if (driver.getDriverType() == DriverType.ZEPPELIN)
      MessagesBundle.message("search.view.welcome.text")
    else
      MessagesBundle.message("search.view.welcome.text.s3")
  }

  /**
   * Only Zeppelin drivers read the stored layout; for others it is always false, and the toggle
   * that writes it is only added for Zeppelin.
   */
  private var ideaMode: Boolean
    get() {
      if (driver.getDriverType() == DriverType.ZEPPELIN)
        return BdtSearchSettings.getInstance().ideaLayout
      else return false
    }
    set(value) {
      BdtSearchSettings.getInstance().ideaLayout = value
    }

  /**
   * Stored globally in the settings rather than per driver type.
   */
  var isPinned: Boolean
    get() = BdtSearchSettings.getInstance().pinned
    private set(value) {
      BdtSearchSettings.getInstance().pinned = value
    }

  /**
   * Returns true when the selection is the more placeholder: it is removed and the next batch is
   * requested for appending, and callers then skip their own action.
   */
  private fun processClickOnMore(): Boolean {
    val selectedValue = myResultsList.selectedValue
    val nextIconElement = selectedValue as? MoreSearchElement ?: return false
    model.remove(nextIconElement)
    rebuildList(nextIconElement.nextBatchId)
    return true
  }

  private fun updateSearchFiledHintExtension() {
    val driver = this.driver
    // Zeppelin drivers never get the hint, so neither adding nor removing applies to them.
    if (driver.getDriverType() == DriverType.ZEPPELIN) return
    if (mySearchField.text.isEmpty()) {
      mySearchField.addExtension(hintExtension)
    }
    else {
      mySearchField.removeExtension(hintExtension)
    }
  }

  private fun completePathInSearchField() {
    val searchElement = searchList.selectedValue ?: return
    mySearchField.text = searchElement.rfsPath.stringRepresentation()
  }

  /**
   * May run again after removeAll when the mode toggles; the null checks keep the existing search
   * field and list, while the header, suggestions panel and advertiser are rebuilt.
   */
  override fun init() {
    withBackground(JBUI.CurrentTheme.BigPopup.headerBackground())

    if (mySearchField == null) {
      mySearchField = createSearchField()
    }

    if (myResultsList == null) {
      myResultsList = createList()

      if (Registry.`is`("new.search.everywhere.use.editor.font")) {
        myResultsList.font = EditorUtil.getEditorFont()
      }

      installScrollingActions()
    }

    // Recreated on every call because it depends on the current idea mode.
    suggestionsPanel = createSuggestionsPanel()
    if (ExperimentalUI.isNewUI()) {
      background = JBUI.CurrentTheme.Popup.BACKGROUND
      myResultsList.background = JBUI.CurrentTheme.Popup.BACKGROUND
    }
    else {
      suggestionsPanel?.border = JBUI.Borders.customLine(JBUI.CurrentTheme.BigPopup.searchFieldBorderColor(), 1, 0, 0, 0)
      background = JBUI.CurrentTheme.BigPopup.headerBackground()
    }

    // Two columns: the title grows and the actions keep their preferred width; the move listener
    // lets the header drag the window.
    val topPanel = JPanel(
      MigLayout(createLayoutConstraints(0, 0).noVisualPadding().fill(),
                ConstraintParser.parseColumnConstraints("[grow][pref!]"))).apply {
      isOpaque = false
      add(createTitlePanel())
      add(createActionsPanel())
      val mover = WindowMoveListener(this)
      addMouseListener(mover)
      addMouseMotionListener(mover)
    }


    val panel = BorderLayoutPanel().also {
      it.addToTop(topPanel)
      it.addToBottom(mySearchField)
    }

    addToTop(panel)
    addToCenter(suggestionsPanel)
    addToBottom(createAdvertiser().adComponent)
    accessibleContext.accessibleName = accessibleName
    MnemonicHelper.init(this)
  }

  /**
   * Zeppelin and other drivers get different first messages but share the second.
   */
  private fun createAdvertiser(): Advertiser = Advertiser().apply {
    if (driver.getDriverType() == DriverType.ZEPPELIN) {
      addAdvertisement(MessagesBundle.message("search.view.advert.1"), null)
      addAdvertisement(MessagesBundle.message("search.view.advert.2"), null)
    }
    else {
      addAdvertisement(MessagesBundle.message("search.view.advert.s3.1"), null)
      addAdvertisement(MessagesBundle.message("search.view.advert.2"), null)
    }
  }

  /**
   * Since init can rebuild this panel, the listener and renderer from the previous build are
   * dropped first.
   */
  private fun createSuggestionsPanel(): JPanel {
    val panel = JPanel(BorderLayout())
    panel.isOpaque = false
    panel.border = JBUI.Borders.customLine(JBUI.CurrentTheme.BigPopup.searchFieldBorderColor(), 1, 0, 0, 0)

    val resultsScroll = JBScrollPane(myResultsList)
    resultsScroll.border = null
    resultsScroll.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    ClientProperty.put(resultsScroll.verticalScrollBar, JBScrollPane.IGNORE_SCROLLBAR_IN_INSETS, true)
    // Width 670 is scaled by JBUI, and the height comes from the theme's maximum list height.
    resultsScroll.preferredSize = JBUI.size(670, JBUI.CurrentTheme.BigPopup.maxListHeight())

    selectionListener?.let {
      myResultsList.selectionModel.removeListSelectionListener(it)
      selectionListener = null
    }
    cellRenderer?.let {
      Disposer.dispose(it)
      cellRenderer = null
    }
    // Idea mode uses a vertical splitter giving half the height to the list and half to a
    // read-only preview editor.
    if (ideaMode) {
      myResultsList.cellRenderer = BdtSearchResultListSimpleCellRenderer()

      previewEditor = EditorFactory.getInstance().createViewer(EditorFactory.getInstance().createDocument(""), myProject,
                                                               EditorKind.PREVIEW) as EditorImpl
      previewEditor!!.contentComponent.border = BorderFactory.createEmptyBorder(0, 10, 0, 0)
      previewEditor!!.settings.apply {
        isLineNumbersShown = false
        isRightMarginShown = false
        isLineMarkerAreaShown = false
        isFoldingOutlineShown = false
        isIndentGuidesShown = false
        isCaretRowShown = false
      }

      previewEditor!!.scrollPane.border = BorderFactory.createEmptyBorder()
      val splitter = OnePixelSplitter(true, 0.5f).apply {
        firstComponent = resultsScroll
        secondComponent = previewEditor!!.component
      }
      panel.add(splitter, BorderLayout.CENTER)
      // Ignores intermediate selection events so the preview only refreshes once the selection
      // settles.
      selectionListener = ListSelectionListener { e -> if (e.valueIsAdjusting.not()) updatePreview() }
      myResultsList.selectionModel.addListSelectionListener(selectionListener)
      updatePreview()
    }
    else {
      // Leaving idea mode frees the preview editor made by an earlier build.
      previewEditor?.let {
        EditorFactory.getInstance().releaseEditor(it)
        previewEditor = null
      }

      myResultsList.isFocusable = false
      // The Zeppelin renderer comes from createCellRenderer, which registers it for disposal;
      // other drivers get a file renderer.
      myResultsList.cellRenderer =
        if (driver.getDriverType() == DriverType.ZEPPELIN) createCellRenderer()
        else BdtSearchResultListFileCellRenderer()
      panel.add(resultsScroll, BorderLayout.CENTER)
    }
    return panel
  }

  /**
   * Does nothing without a preview editor; with no selection, index -1, the helper receives null.
   */
  private fun updatePreview() {
    previewEditor?.let {
      val index = myResultsList.selectedIndex
      val searchElement = if (index == -1) null else myResultsList.selectedValue as SearchElement

      BdtFullTextSearchEditorHelper.setResultsToEditor(myProject!!, it, searchElement)
    }
  }

  override fun getInitialHint(): String = IdeBundle.message("run.anything.hint.initial.text",
                                                            KeymapUtil.getKeystrokeText(RunAnythingPopupUI.UP_KEYSTROKE),
                                                            KeymapUtil.getKeystrokeText(RunAnythingPopupUI.DOWN_KEYSTROKE))

  /**
   * Releases the preview editor and saves a non-blank query under the driver type, which Zeppelin
   * drivers read back when the panel is next created.
   */
  override fun dispose() {
    previewEditor?.let {
      EditorFactory.getInstance().releaseEditor(it)
      previewEditor = null
    }
    if (mySearchField.text.isNotBlank()) {
      driver.getDriverType()?.let { BdtSearchSettings.getInstance().queryString[it] = mySearchField.text }
    }
  }

  override fun createList(): JBList<Any> {
    // Unchecked cast so the base class can use the typed searchList as its result list.
    return searchList as JBList<Any>
  }


  /**
   * Each renderer is tied to this panel's lifetime and also remembered, so a mode rebuild can
   * dispose it early.
   */
  override fun createCellRenderer(): ListCellRenderer<Any> {
    val bdtSearchResultListEditorCellRenderer = BdtSearchResultListEditorCellRenderer(myProject!!)
    Disposer.register(this, bdtSearchResultListEditorCellRenderer)
    cellRenderer = bdtSearchResultListEditorCellRenderer
    return bdtSearchResultListEditorCellRenderer
  }

  private fun createTitlePanel() = JLabel(accessibleName).apply {
    border = BorderFactory.createEmptyBorder(3, 5, 5, 0)
    if (SystemInfo.isMac) {
      // On macOS the bold title is one point smaller than the label's default font.
      font = font.deriveFont(Font.BOLD, (font.size - 1).toFloat())
    }
    else {
      font = font.deriveFont(Font.BOLD)
    }
    // Zero minimum width lets the title shrink inside its growing column instead of pushing the
    // toolbar out.
    minimumSize = Dimension(0, minimumSize.height)
  }

  private fun createToggleModeAction() = object : DumbAwareToggleAction(MessagesBundle.message("search.view.mode.action.title"),
                                                                        MessagesBundle.message("search.view.mode.action.hint"),
                                                                        AllIcons.Actions.PreviewDetailsVertically) {
    init {
      toolTipText = MessagesBundle.message("search.view.mode.action.hint")
    }

    override fun isSelected(e: AnActionEvent) = ideaMode

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    // Persists the new mode and rebuilds the whole panel through init, because the renderer and
    // preview depend on it.
    override fun setSelected(e: AnActionEvent, state: Boolean) {
      ideaMode = state
      removeAll()
      init()
      revalidate()
      repaint()
    }
  }

  private fun createTogglePinAction() = object : DumbAwareToggleAction(IdeBundle.message("action.ToggleAction.text.pin.window"),
                                                                       null, AllIcons.General.Pin_tab) {
    override fun isSelected(e: AnActionEvent) = isPinned

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      isPinned = state
    }
  }

  /**
   * The mode toggle appears only for Zeppelin drivers; the pin toggle always appears.
   */
  private fun createActionsPanel() = DefaultActionGroup().apply {
    if (driver.getDriverType() == DriverType.ZEPPELIN) {
      this.add(createToggleModeAction())
    }

    this.add(createTogglePinAction())
  }.let { ToolbarUtils.createActionToolbar("BDTFulltextSearch", it, true) }.also { it.layoutPolicy = ActionToolbar.NOWRAP_LAYOUT_POLICY }.let {
    // The match count label sits left of the toolbar in a right-aligned row, and the row is the
    // toolbar's target component.
    JPanel(FlowLayout(FlowLayout.RIGHT, 0, 0)).apply {
      isOpaque = false
      add(infoLabel)
      it.targetComponent = this
      add(it.component.apply { isOpaque = false })
    }
  }

  override fun getAccessibleName(): String {
    return if (driver.getDriverType() == DriverType.ZEPPELIN) MessagesBundle.message("search.view.title", driver.presentableName)
    else MessagesBundle.message("search.view.title.s3", driver.presentableName)
  }

  /**
   * Runs searchFinishedHandler before selecting; the query is recorded as recent only when the
   * project view tree is found.
   */
  private fun focusInTree(project: Project) {
    val searchElement = myResultsList.selectedValue as? SearchElement ?: return
    searchFinishedHandler.run()
    val projectViewTree = BdtConnectionSearcher.getProjectViewTree(project) ?: return
    RfsUtil.select(searchElement.connId, searchElement.rfsPath, projectViewTree)
    appendCurrentToRecentSearch()
  }

  /**
   * Needs a real SearchElement selected; the placeholder or no selection does nothing.
   */
  private fun openInEditor(project: Project) {
    val searchElement = myResultsList.selectedValue as? SearchElement ?: return
    searchFinishedHandler.run()
    BdtConnectionSearcher.goToFound(searchElement, project)
  }

  /**
   * History is kept per driver type; the list entry is created even when the query is blank,
   * though nothing is added then.
   */
  private fun appendCurrentToRecentSearch() {
    val recentSearches = BdtSearchSettings.getInstance().recentSearches
    val list = recentSearches.getOrPut(driver.getDriverType() ?: return) { mutableListOf() }
    if (mySearchField.text.isBlank()) return

    val lastSearch = list.lastOrNull()

    // Replace the previous entry when one query is a prefix of the other
    if (lastSearch != null) {
      // With last "abc" and text "abcd" the first branch removes "abc"; with last "abcd" and text
      // "ab", or equal texts, the second removes it, so "ab" replaces it.
      if (!lastSearch.startsWith(mySearchField.text) && mySearchField.text.startsWith(lastSearch))
        list.removeLast()
      else if (lastSearch.startsWith(mySearchField.text))
        list.removeLast()
    }
    list.add(mySearchField.text)
    // Caps history at 10 entries by dropping the oldest.
    if (list.size > 10) {
      list.removeFirst()
    }
  }

  /**
   * A null batchId starts a new search that replaces the model; a batch id appends that batch to
   * the results already shown.
   */
  private fun rebuildList(batchId: String? = null) {
    val query = mySearchField.text
    infoLabel.text = ""

    searchList.emptyText.text = MessagesBundle.message("search.view.searching.text")
    // The searching text and spinner stay until a result, or an error, arrives.
    loadingDecorator.startLoading(false)

    BdtConnectionSearcher.searchQueryInSelectedConnection(driver, query, batchId)
      .onProcessed { res ->
        if (res == null) return@onProcessed
        // The result callback may arrive off the UI thread, so model changes are made on the event
        // dispatch thread. An answer to an earlier text of the field is dropped.
        invokeLater {
          if (mySearchField.text != query) return@invokeLater
          val results = res.results
          // A follow-up batch is added to the earlier results, which stay in place.
          if (batchId == null)
            model.replaceAll(results)
          else
            model.add(results)
          // Directories go before files
          model.sort(Comparator { o1: SearchElement, o2: SearchElement ->
            if (o1.fileInfo?.isDirectory == true && o2.fileInfo?.isDirectory == false) {
              -1
            }
            else 0
          })
          // The placeholder is added after sorting and counting, so it stays last and is not
          // counted as a match.
          if (model.size != 0) {
            searchList.selectedIndex = 0
            // One match with no further batch shows the single-match text; any further batch shows
            // the count with a plus, e.g. 20 matches plus more; otherwise the plain count.
            infoLabel.text = if (model.size == 1 && res.nextBatchId == null)
              MessagesBundle.message("search.view.match")
            else if (res.nextBatchId != null)
              MessagesBundle.message("search.view.matches.plus", model.size)
            else
              MessagesBundle.message("search.view.matches", model.size)
            if (res.nextBatchId != null)
              model.add(MoreSearchElement(res.nextBatchId))
          }
          else {
            infoLabel.text = MessagesBundle.message("search.view.nomatches")
            searchList.emptyText.text = MessagesBundle.message("search.view.empty.text")
          }
        }
      }
      .onError { exp ->
        invokeLater {
          // Shows the error in the list's empty text and stops the spinner.
          showError(exp)
          loadingDecorator.stopLoading()
        }
      }
      .then {
        invokeLater {
          // Stops the spinner once results are handled; the error path stops it separately.
          loadingDecorator.stopLoading()
        }
      }
  }

  /**
   * Replaces the list's empty text with an error title and a secondary line, which is a link to
   * the full message only when the exception carries a non-blank one.
   */
  internal fun showError(e: Throwable) {
    val emptyText = searchList.emptyText
    emptyText.clear()
    emptyText.appendText(MessagesBundle.message("table.loading.error", ""),
                         SimpleTextAttributes.ERROR_ATTRIBUTES)
    if (e.message.isNullOrBlank())
      emptyText.appendSecondaryText(MessagesBundle.message("table.loading.error.secondary"), SimpleTextAttributes.GRAYED_ATTRIBUTES, null)
    else
      emptyText.appendSecondaryText(MessagesBundle.message("table.loading.error.original"),
                                    SimpleTextAttributes.LINK_ATTRIBUTES) {
        val errorText = e.message!!

        // Messages over 250 characters open in a resizable, scrollable text area; shorter ones
        // show in a balloon.
        if (errorText.length > 250) {
          val text = JTextArea(errorText, 5, 100).apply {
            lineWrap = true
            wrapStyleWord = true
          }

          JBPopupFactory.getInstance().createComponentPopupBuilder(JScrollPane(text), text).apply {
            setResizable(true)
            setFocusable(true)
          }.run {
            val h = searchList.emptyText.preferredSize.height
            // Centres horizontally and puts the popup a third of the way down the space below the
            // empty text: height 300 and h 60 give y = 60 + 80 = 140.
            val point = Point(searchList.width / 2, h + (searchList.height - h) / 3)
            createPopup().show(RelativePoint(searchList, point))
          }
        }
        else {
          // The message is XML-escaped before being wrapped in HTML, and the balloon is disposed
          // with this panel.
          JBPopupFactory.getInstance()
            .createHtmlTextBalloonBuilder("<html>${StringUtil.escapeXmlEntities(errorText)}</html>", MessageType.ERROR, null)
            .setDisposable(this).run {
              val point = MouseInfo.getPointerInfo().location
              // The balloon appears at the mouse pointer, converted from screen coordinates to the
              // list's coordinates.
              SwingUtilities.convertPointFromScreen(point, searchList)
              createBalloon().show(RelativePoint(searchList, point), Balloon.Position.below)
            }
        }
      }
  }

  /**
   * Puts a search icon before the text; clicking it opens a popup of this driver type's recent
   * searches.
   */
  inner class RealSearchExtension : ExtendableTextComponent.Extension {

    /**
     * The same popup state is passed on each click, so every history popup is shown through one
     * shared state object.
     */
    private val myPopupState: PopupState<JBPopup> = PopupState.forPopup()

    override fun getIcon(hovered: Boolean) = AllIcons.Actions.Search

    override fun isIconBeforeText(): Boolean = true

    /**
     * Gap of 6 in the new UI and 10 otherwise, scaled for the screen.
     */
    override fun getIconGap(): Int = JBUIScale.scale(if (ExperimentalUI.isNewUI()) 6 else 10)


    override fun getActionOnClick(inputEvent: InputEvent) = Runnable {
      // History is reversed so the newest query is shown first; a driver type without history
      // gives an empty list.
      val historyList = JBList(BdtSearchSettings.getInstance().recentSearches[driver.getDriverType()].orEmpty().reversed())
      Utils.showCompletionPopup(mySearchField, historyList, null, mySearchField, null, myPopupState)
    }
  }
}

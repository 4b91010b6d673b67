/*
 * Hosts a notebook cell's output pages in one Swing panel and arranges them according to the
 * configured output layout. Pages arrive through addPage or setPages, which register them for
 * disposal under this panel, wire their clear and change callbacks, and then call pagesChanged to
 * rebuild the whole layout from scratch. A single page is shown directly. Several pages are shown
 * either as tabs in a JBTabsImpl tied to tabsDisposable, or stacked in a DividerPanel, where the
 * adaptive mode pairs a table with the chart that follows it. Whenever a page reports its
 * preferred size, this panel recomputes its own preferred size.
 */
package com.intellij.bigdatatools.visualization.inlays.components

import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.inlays.pages.InlayChartPage
import com.intellij.bigdatatools.visualization.inlays.pages.InlayPage
import com.intellij.bigdatatools.visualization.inlays.pages.InlayPageContentType
import com.intellij.bigdatatools.visualization.inlays.pages.InlayTablePage
import com.intellij.bigdatatools.visualization.inlays.style.InlaysConfig
import com.intellij.bigdatatools.visualization.inlays.style.InlaysOutputLayout
import com.intellij.bigdatatools.visualization.inlays.style.InlaysToolbarStyle
import com.intellij.bigdatatools.visualization.inlays.utils.NotebookInlayUtils
import com.intellij.bigdatatools.visualization.inlays.utils.SparkUrlHelper
import com.intellij.bigdatatools.visualization.table.settings.TableSettings
import com.intellij.bigdatatools.visualization.utils.VisMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.Gray
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.tabs.TabInfo
import com.intellij.ui.tabs.TabsListener
import com.intellij.ui.tabs.impl.JBTabsImpl
import com.jetbrains.bigdatatools.common.ui.createButton

import java.awt.BorderLayout
import java.awt.Dimension
import java.lang.ref.WeakReference

import javax.swing.JComponent
import javax.swing.JPanel

internal class NotebookInlayTabs(private val project: Project) : JPanel(BorderLayout()), Disposable {
  private var tabs: JBTabsImpl? = null
  private var panel: JPanel? = null
  // Parent of the current tabs; disposed when the layout is rebuilt or cleared.
  private var tabsDisposable: Disposable? = null

  /**
   * Returns pageList itself typed as a read-only List, not a copy, so callers see later additions
   * and clears.
   */
  fun getPages(): List<InlayPage> = pageList
  fun getTableDimensions(): Pair<Int, Int>? = getFirstPage<InlayTablePage>()?.tableDimensions

  private val pageList = mutableListOf<InlayPage>()

  var onChange: (() -> Unit)? = null
  var clearAction: (() -> Unit)? = null

  /**
   * Takes the first non-null description in page order, or an empty string when no page has one.
   */
  fun getCollapsedDescription(): String = pageList.firstNotNullOfOrNull { it.collapsedDescription } ?: ""

  /**
   * Null in single-page and vertical layouts, because tabs is only set by createTabsLayout.
   */
  fun getCurrentPage(): String? = tabs?.selectedInfo?.text

  fun getChartSetting(): ChartSettings? = getFirstPage<InlayChartPage>()?.settings
  fun getTableSettings(): TableSettings? = getFirstPage<InlayTablePage>()?.getSettings()

  /**
   * Selects the first tab whose title matches; does nothing when there are no tabs or no match.
   */
  fun setCurrentPage(name: String) {
    tabs?.also { tabs -> tabs.tabs.firstOrNull { it.text == name }?.let { tabs.select(it, false) } }
  }

  /**
   * Pushes the URL to every page. With one page, that page rebuilds its own toolbar. In the tabs
   * layout, each tab's side panel is rebuilt so the Spark link appears or disappears. A tab whose
   * weak reference has been cleared is skipped.
   */
  var sparkUrl: String? = null
    set(value) {
      field = value
      pageList.forEach { it.sparkUrl = value }
      if (pageList.size == 1) {
        pageList[0].addToolbar()
      }
      else if (tabs != null) {
        pageList.forEach { page -> page.tabInfo.get()?.let { updateToolbar(it, page) } }
      }
    }

  /**
   * clearAction is copied as it is now, so a later assignment does not reach this page. onChange
   * is wrapped instead, so the lambda reads the current value each time it fires.
   */
  fun addPage(inlayPage: InlayPage) {
    pageList.add(inlayPage)
    Disposer.register(this, inlayPage)
    inlayPage.clearAction = clearAction
    inlayPage.onChange = { onChange?.invoke() }
    pagesChanged()
  }

  /**
   * Disposes the previous pages through clear; an empty list leaves the panel with no content.
   */
  fun setPages(inlayPages: List<InlayPage>) {
    clear()
    if (inlayPages.isEmpty())
      return

    pageList.addAll(inlayPages)

    if (InlaysConfig.getInstance().outputLayout == InlaysOutputLayout.TABS && pageList.size > 1) {
      // sortBy is stable, so [TEXT, TABLE, CHART] becomes [TABLE, CHART, TEXT], and the non-text
      // pages keep their relative order.
      pageList.sortBy { if (it.contentType == InlayPageContentType.TEXT) 1 else 0 }  // text move to the end
    }

    pageList.forEach {
      Disposer.register(this, it)
      it.clearAction = clearAction
      it.onChange = { onChange?.invoke() }
    }
    pagesChanged()
  }

  /**
   * The tabs' disposable is a child of this panel, so pagesChanged and clear can release the tabs
   * without disposing the panel.
   */
  private fun createTabsLayout() {
    val tabsImpl = JBTabsImpl(project, IdeFocusManager.getInstance(project),
                              Disposer.newDisposable(this, "NotebookInlayTabs.tabs").also { tabsDisposable = it })
    tabsImpl.isOpaque = false
    tabsImpl.background = Gray.TRANSPARENT

    pageList.forEach { inlayPage ->
      (tabsImpl.addTab(createTabInfo(inlayPage)))

      NotebookInlayUtils.doWhenPreferredSizeSet(inlayPage, true) { updatePreferredSize() }
    }

    // Tab switches are reported through onChange, the same callback used for page edits.
    tabsImpl.addListener(object : TabsListener {
      override fun selectionChanged(oldSelection: TabInfo?, newSelection: TabInfo?) {
        onChange?.invoke()
      }
    })

    add(tabsImpl, BorderLayout.CENTER)
    this.tabs = tabsImpl
    updatePreferredSize()
  }

  /**
   * Returns the page unwrapped when it has no actions. The FULL style shows every action inline;
   * any other style collapses them into one hover button.
   */
  private fun createPageWithToolbar(page: InlayPage): JComponent {
    val actions = page.createActions()

    if (actions.isEmpty()) {
      return page
    }

    val actionToolbar: JComponent = when (InlaysConfig.getInstance().outputToolbarStyle) {
      InlaysToolbarStyle.FULL ->
        ActionManager.getInstance().createActionToolbar("toolbar", DefaultActionGroup(actions), true).component
      else -> {
        val hoverAction = HoverPopupAction(null, null, AllIcons.Actions.More, actions)
        ActionManager.getInstance().createActionToolbar("toolbar", DefaultActionGroup(hoverAction), true).component
      }
    }

    val pane = ToolbarPane()
    pane.setCentralComponent(page)
    pane.setToolbarComponent(actionToolbar)

    // Keeps the wrapper's preferred size equal to the page's size once the page reports one.
    NotebookInlayUtils.doWhenPreferredSizeSet(page, false) { pane.preferredSize = page.preferredSize }
    return pane
  }

  /**
   * Places the table and chart side by side; KEEP_FIRST_SIZE keeps the table's width when the
   * splitter is resized.
   */
  private fun createTableChart(table: InlayPage, chart: InlayPage): OnePixelSplitter {
    val splitter = OnePixelSplitter(false)


    val tableComponent = createPageWithToolbar(table)
    //set table page to preferredSize
    tableComponent.size = Dimension(tableComponent.preferredSize.width, tableComponent.size.height)

    splitter.firstComponent = tableComponent
    splitter.secondComponent = createPageWithToolbar(chart)
    splitter.setDividerPositionStrategy(Splitter.DividerPositionStrategy.KEEP_FIRST_SIZE)
    return splitter
  }

  /**
   * In adaptive mode, a table is held back until the next page is seen. For example, [TABLE,
   * TABLE, CHART, TEXT] adds the first table alone, then a table–chart splitter, then the text
   * page.
   */
  private fun createVerticalLayout() {
    val panel = DividerPanel()
    this.panel = panel
    var previousTablePage: InlayPage? = null

    pageList.forEach { page ->
      if (InlaysConfig.getInstance().outputLayout == InlaysOutputLayout.VERTICAL_ADAPTIVE) {
        // previousTablePage only ever holds a TABLE page, so the next branch pairs it with a chart
        // whenever one follows.
        if (previousTablePage == null && page.contentType == InlayPageContentType.TABLE)
          previousTablePage = page
        else if (previousTablePage?.contentType == InlayPageContentType.TABLE && page.contentType == InlayPageContentType.CHART) {
          panel.addPage(createTableChart(previousTablePage!!, page))
          previousTablePage = null
        }
        else if (previousTablePage != null) {
          panel.addPage(createPageWithToolbar(previousTablePage!!))
          previousTablePage = null
          if (page.contentType == InlayPageContentType.TABLE)
            previousTablePage = page
          else
            panel.addPage(createPageWithToolbar(page))
        }
        else
          panel.addPage(createPageWithToolbar(page))
      }
      else {
        panel.addPage(createPageWithToolbar(page))
      }
    }
    // a table page left pending at the end still has to be shown
    previousTablePage?.let { panel.addPage(createPageWithToolbar(it)) }
    // Both the callback and the direct call are needed: the callback covers a size reported later,
    // and the direct call sizes the panel now.
    NotebookInlayUtils.doWhenPreferredSizeSet(panel, false) { updatePreferredSize() }
    panel.updatePreferredSize()

    add(panel, BorderLayout.CENTER)
  }

  /**
   * Returns the first page of type T in list order, or null; the layout arrangement does not
   * affect which page is found.
   */
  inline fun <reified T : InlayPage> getFirstPage(): T? = getPages().firstOrNull { it is T } as? T

  /**
   * Removes the old components and disposes the old tabs before building new ones, so a rebuild
   * never stacks a second layout on top of the first.
   */
  private fun pagesChanged() {
    removeAll()
    tabsDisposable?.let { Disposer.dispose(it) }
    tabsDisposable = null
    tabs = null
    panel = null

    // A single page is added without a wrapper and supplies its own toolbar.
    if (pageList.size == 1) {
      add(pageList[0], BorderLayout.CENTER)
      pageList[0].addToolbar()
      NotebookInlayUtils.doWhenPreferredSizeSet(pageList[0], true) { updatePreferredSize() }
      updatePreferredSize()
    }
    else {
      when (InlaysConfig.getInstance().outputLayout) {
        InlaysOutputLayout.TABS -> createTabsLayout()
        else -> createVerticalLayout()
      }
    }
  }

  /**
   * Pages and the tabs disposable are registered as children of this object, so Disposer releases
   * them when this object is disposed.
   */
  override fun dispose() {
  }

  /**
   * The button reads clearAction when clicked, not when it is created.
   */
  private fun createClearAction(): DumbAwareAction = object : DumbAwareAction(VisMessagesBundle.message("output.clear.text"),
                                                                              VisMessagesBundle.message("output.clear.hint"),
                                                                              AllIcons.Actions.GC) {
    override fun actionPerformed(e: AnActionEvent) {
      clearAction?.invoke()
    }
  }

  /**
   * Reuses the tab's existing side panel and empties it first, so repeated calls from the sparkUrl
   * setter don't duplicate buttons. The order is the Spark link, the page actions, then the clear
   * button.
   */
  private fun updateToolbar(tabInfo: TabInfo, inlayPage: InlayPage) {
    val additionalActionPanel = tabInfo.sideComponent as JPanel? ?: JPanel()
    additionalActionPanel.removeAll()

    if (sparkUrl != null) {
      additionalActionPanel.add(LinkLabel.create(VisMessagesBundle.message("toolbar.sparkJob.link")) {
        sparkUrl?.let { url -> SparkUrlHelper.openSparkUrl(this, project, url) }
      })
    }

    inlayPage.createActions().forEach { additionalActionPanel.add(it.createButton()) }
    additionalActionPanel.add(createClearAction().createButton())
    tabInfo.setSideComponent(additionalActionPanel)
  }

  private fun createTabInfo(inlayPage: InlayPage): TabInfo {
    val tabInfo = TabInfo(inlayPage)
    tabInfo.setText(inlayPage.title)

    // Held weakly so the page does not keep the tab alive; the sparkUrl setter reads it back.
    inlayPage.tabInfo = WeakReference(tabInfo)

    // We don't want any default actions
    tabInfo.setActions(DefaultActionGroup(), "unknown")
    updateToolbar(tabInfo, inlayPage)

    return tabInfo
  }

  /**
   * In tabs mode, the height is the header plus the tallest page: a 30-pixel header with pages of
   * 120 and 200 gives 230. In vertical mode, the height is 0 until the panel exists.
   */
  internal fun updatePreferredSize() {
    val preferredSize = if (pageList.size == 1) {
      pageList[0].preferredSize
    }
    else {
      if (InlaysConfig.getInstance().outputLayout == InlaysOutputLayout.TABS) {
        val tabsPreferredSize = tabs?.getHeaderHeight() ?: 0
        val componentPreferredSie = pageList.maxByOrNull { it.preferredSize.height }?.preferredSize?.height ?: 0

        Dimension(super.getPreferredSize().width, tabsPreferredSize + componentPreferredSie)
      }
      else {
        val width = super.getPreferredSize().width
        val height = panel?.preferredSize?.height ?: 0
        Dimension(width, height)
      }
    }

    this.preferredSize = preferredSize
  }

  /**
   * Disposes the pages before dropping them and the tabs, leaving an empty panel ready for
   * setPages.
   */
  fun clear() {
    pageList.forEach { Disposer.dispose(it) }

    pageList.clear()
    tabsDisposable?.let { Disposer.dispose(it) }
    tabsDisposable = null
    tabs = null
    panel = null
    removeAll()
  }
}

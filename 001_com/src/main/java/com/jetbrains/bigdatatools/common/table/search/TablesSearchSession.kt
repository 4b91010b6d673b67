/*
 * Runs a find session over several tables in one panel, driven by the IDE's search bar. The bar's
 * text and option toggles feed a FindModel that starts from the editor's find-in-file settings.
 * Every change to that model comes back through findModelChanged, which checks regexes, moves the
 * selection and colors the bar. Forward and backward search walk a shared TablesSearchIterator
 * over the cells and match each cell's displayed text with FindManager, while hasMatches scans
 * with a separate iterator. Call setupComponentAndStart to show the bar and register this session
 * with each table, and call close to remove it and stop the tables' search.
 */
package com.jetbrains.bigdatatools.common.table.search

import com.intellij.find.FindBundle
import com.intellij.find.FindManager
import com.intellij.find.FindModel
import com.intellij.find.FindUtil
import com.intellij.find.SearchReplaceComponent
import com.intellij.find.SearchSession
import com.intellij.find.editorHeaderActions.NextOccurrenceAction
import com.intellij.find.editorHeaderActions.PrevOccurrenceAction
import com.intellij.find.editorHeaderActions.ToggleMatchCase
import com.intellij.find.editorHeaderActions.ToggleRegex
import com.intellij.find.editorHeaderActions.ToggleWholeWordsOnlyAction
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.bigdatatools.common.table.models.DataFrameTableModel
import com.jetbrains.bigdatatools.common.ui.removeNorthComponent
import com.jetbrains.bigdatatools.common.ui.setNorthComponent
import javax.swing.JPanel

class TablesSearchSession(private val project: Project, private val tableContainer: JPanel,
                          private val tables: List<SearchAwareMaterialTable>) : SearchSession, FindModel.FindModelObserver, SearchReplaceComponent.Listener,
                                                                                DataProvider, BdiTableSearchProvider {
  /**
   * Keeps its position between searchForward and searchBackward calls, so each step goes on from
   * where the last one stopped.
   */
  private val mainIterator = TablesSearchIterator(tables)

  private val model: FindModel = FindModel().apply {
    // Copies the project's find-in-file options, so case, regex and whole-word settings carry
    // over. The observer makes any later change call findModelChanged.
    @Suppress("DEPRECATION")
    copyFrom(FindManager.getInstance(project).findInFileModel)
    addObserver(this@TablesSearchSession)
  }

  val searchComponent: SearchReplaceComponent = SearchReplaceComponent
    .buildFor(project, tableContainer)
    .addPrimarySearchActions(PrevOccurrenceAction(), NextOccurrenceAction())
    .addExtraSearchActions(ToggleMatchCase(), ToggleRegex(), ToggleWholeWordsOnlyAction())
    .withDataProvider(this)
    .build().apply {
      addListener(this@TablesSearchSession)
    }

  /**
   * The last highlighted cell. It is null before the first hit, or after a sweep finds no other
   * matching cell.
   */
  private var currentSelection: TableSearchIndex? = null

  /**
   * Each table allows single-cell selection only, so highlightCell marks exactly one matching
   * cell.
   */
  init {
    tables.forEach {
      it.rowSelectionAllowed = false
      it.columnSelectionAllowed = false
      it.cellSelectionEnabled = true
      it.autoscrolls = true
    }
  }

  fun setupComponentAndStart() {
    tableContainer.setNorthComponent(searchComponent)
    searchComponent.searchTextComponent.requestFocus()
    startSearch()
  }

  fun startSearch() {
    tables.forEach {
      it.startSearch(this)
      it.repaint()
    }
  }

  override fun getFindModel(): FindModel {
    updateFindModel()
    return model
  }

  override fun getComponent(): SearchReplaceComponent = searchComponent

  override fun hasMatches(): Boolean {
    if (tables.isEmpty() || noRows()) {
      return false
    }

    // Uses a fresh iterator so that checking for matches does not move mainIterator.
    val copyIterator = TablesSearchIterator(tables)
    copyIterator.mark()
    do {
      if (copyIterator.next().matches()) {
        return true
      }
    }
    while (copyIterator.hasUnmarked())
    return false
  }

  /** Every table is empty (or there is none), so no cell can be searched. */
  private fun noRows() = tables.all { it.rowCount == 0 }

  override fun searchForward() {
    if (noRows()) return
    // Marks the start point. The loop ends once hasUnmarked reports false, so a search without a
    // hit stops instead of looping forever.
    mainIterator.mark()
    searchComponent.addTextToRecent(searchComponent.searchTextComponent)
    do {
      val current = mainIterator.next()
      // Skips the cell equal to currentSelection, so repeated Next calls move past the cell
      // already highlighted.
      if (current.matches() && currentSelection != current) {
        currentSelection = current.copy()
        current.highlightCell()
        return
      }
    }
    while (mainIterator.hasUnmarked())
    currentSelection = null
  }

  override fun searchBackward() {
    if (noRows()) return
    mainIterator.mark()
    searchComponent.addTextToRecent(searchComponent.searchTextComponent)
    do {
      val current = mainIterator.previous()
      if (current.matches() && currentSelection != current) {
        currentSelection = current
        current.highlightCell()
        return
      }
    }
    while (mainIterator.hasUnmarked())
    currentSelection = null
  }

  override fun close() {
    tableContainer.removeNorthComponent()
    tables.forEach {
      it.stopSearch()
    }
  }

  override fun findModelChanged(findModel: FindModel?) {
    // Each getFindModel call copies the field text into the model and repaints all tables.
    val searchTarget = getFindModel().stringToFind

    getComponent().update(searchTarget, "", false, getFindModel().isMultiline)

    // An invalid pattern returns here, before the selection or the background is touched.
    if (getFindModel().isRegularExpressions && getFindModel().compileRegExp() == null) {
      getComponent().statusText = FindBundle.message("find.incorrect.regexp")
      getComponent().setNotFoundBackground()
      return
    }
    getComponent().statusText = ""

    @Suppress("DEPRECATION")
    FindUtil.updateFindInFileModel(project, getFindModel(), false)
    // A selection that no longer matches the new text moves on to the next hit. With no selection,
    // the first typed character (length 1) jumps to the first match.
    if (currentSelection != null) {
      if (!currentSelection!!.matches()) {
        searchForward()
      }
    }
    else if (searchTarget.length == 1) {
      searchForward()
    }
    val hasMatches = hasMatches()
    // The red not-found background shows only when there is text to find and no cell in any table
    // matches.
    if (StringUtil.isNotEmpty(searchTarget) && !hasMatches) {
      getComponent().setNotFoundBackground()
    }
    else {
      getComponent().setRegularBackground()
    }
  }

  override fun getData(dataId: String): Any? {
    if (SearchSession.KEY.`is`(dataId)) return this
    return null
  }

  override fun searchFieldDocumentChanged() {
    val textToFind = getComponent().searchTextComponent.text
    getFindModel().stringToFind = textToFind
    getFindModel().isMultiline = textToFind.contains("\n")
  }

  override fun replaceFieldDocumentChanged() {}

  override fun multilineStateChanged() {}

  private fun TableSearchIndex.getCellText(): String {
    // Converts view indices to model indices, because sorting or moved columns can reorder the
    // view.
    val col = table.convertColumnIndexToModel(column)
    val row = table.convertRowIndexToModel(row)
    val tableModel = (table.model as? DataFrameTableModel)
    val colModel = tableModel?.dataFrame?.get(col)
    // Null values in a DataFrameTableModel column are searched as the text "null". Other null
    // values become an empty string.
    return if (tableModel != null && colModel?.isNull(row) == true) {
      "null"
    }
    else {
      table.model.getValueAt(row, col)?.toString() ?: ""
    }
  }

  private fun updateFindModel() {
    model.stringToFind = getComponent().searchTextComponent.text
    tables.forEach {
      it.repaint()
    }
  }

  private fun String.matches(): Boolean = FindManager.getInstance(project).findString(this, 0, model).isStringFound

  private fun TableSearchIndex.matches(): Boolean {
    val cellText = getCellText()
    return cellText.matches()
  }

  private fun TableSearchIndex.highlightCell() {
    table.setRowSelectionInterval(row, row)
    table.setColumnSelectionInterval(column, column)
    table.scrollRectToVisible(table.getCellRect(row, column, true))
  }

  /**
   * The tables get this provider through startSearch and use it to ask whether a search is running
   * and whether a cell's text matches.
   */
  override val isTableSearchInProgress get() = true

  override fun cellMatchesSearch(cellText: String): Boolean = cellText.matches()
}

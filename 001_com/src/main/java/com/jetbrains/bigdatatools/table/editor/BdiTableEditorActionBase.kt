/*
 * Base for table editor actions that stay enabled during indexing (DumbAware) and find the
 * editor's table through the event's data context under the BDI_TABLE key.
 */
package com.jetbrains.bigdatatools.table.editor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import org.jetbrains.annotations.NonNls
import com.jetbrains.bigdatatools.common.table.search.SearchAwareMaterialTable

abstract class BdiTableEditorActionBase(txt: String) : AnAction(txt), DumbAware {
  /**
   * Returns null when the event's data context holds no table, so callers must handle that case.
   */
  fun getTable(e: AnActionEvent): SearchAwareMaterialTable? = e.getData(SearchAwareMaterialTable.BDI_TABLE)
  companion object {
    @NonNls
    const val BDI_TABLE_NOTIFICATION_GROUP = "BDI_TABLE_NOTIFICATION_GROUP"
  }
}

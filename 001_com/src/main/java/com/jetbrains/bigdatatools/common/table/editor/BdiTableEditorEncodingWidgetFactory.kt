/*
 * Factory for the editor-based status-bar widget registered under the id "bdi.table.encoding".
 * Each createWidget call builds a new BdiTableEditorEncodingWidget for the given project and
 * coroutine scope. The display name is read from the bundle.
 */
package com.jetbrains.bigdatatools.common.table.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import kotlinx.coroutines.CoroutineScope

private class BdiTableEditorEncodingWidgetFactory : StatusBarEditorBasedWidgetFactory() {

  override fun getId(): String = "bdi.table.encoding"
  override fun getDisplayName(): String = MessagesBundle.message("rfs.editor.encoding.widget.display.name")
  override fun createWidget(project: Project, scope: CoroutineScope): StatusBarWidget {
    return BdiTableEditorEncodingWidget(project, scope)
  }
}

/*
 * Registers the table encoding widget with the status bar. Each project gets a fresh widget under
 * a fixed id and a localized display name.
 */
package com.jetbrains.bigdatatools.table.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory
import com.jetbrains.bigdatatools.util.MessagesBundle

class BdiTableEditorEncodingWidgetFactory : StatusBarEditorBasedWidgetFactory() {
  override fun getId(): String = "bdi.table.encoding"

  override fun getDisplayName(): String = MessagesBundle.message("rfs.editor.encoding.widget.display.name")
  override fun createWidget(project: Project): StatusBarWidget = BdiTableEditorEncodingWidget(project)

  /**
   * Disposal goes through Disposer, so children registered on the widget are disposed along with
   * it.
   */
  override fun disposeWidget(widget: StatusBarWidget) = Disposer.dispose(widget)

}

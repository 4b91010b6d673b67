/*
 * Builds the toolbar for a standalone inlay page from two optional parts inherited from InlayPage:
 * a link that opens the Spark job URL, and a button that runs the clear action. Each part is added
 * only if its value is non-null when the toolbar is built, and each value is read again when
 * clicked. The collected parts then become null, a single component, or a JPanel holding them all.
 */
package com.intellij.bigdatatools.visualization.inlays.pages

import com.intellij.bigdatatools.visualization.inlays.utils.SparkUrlHelper
import com.intellij.bigdatatools.visualization.utils.VisMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.ui.components.labels.LinkLabel
import com.jetbrains.bigdatatools.common.ui.createButton

import javax.swing.JComponent
import javax.swing.JPanel

abstract class InlayStandalonePage(protected val project: Project) : InlayPage() {
  override fun createToolbar(): JComponent? {
    val toolbarComponents = mutableListOf<JComponent>()
    if (sparkUrl != null) {
      toolbarComponents.add(LinkLabel.create(VisMessagesBundle.message("toolbar.sparkJob.link")) {
        // The URL is read again on click, it may have changed since the toolbar was built
        sparkUrl?.let {
          SparkUrlHelper.openSparkUrl(this, project, it)
        }
      })
    }

    clearAction?.let {
      // actionPerformed re-reads clearAction, so if it becomes null after the toolbar is built,
      // clicking does nothing.
      val outputClearAction = object : DumbAwareAction(VisMessagesBundle.message("output.clear.text"),
                                                       VisMessagesBundle.message("output.clear.hint"), AllIcons.Actions.GC) {
        override fun actionPerformed(e: AnActionEvent) {
          clearAction?.invoke()
        }
      }
      toolbarComponents.add(outputClearAction.createButton(ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE))
    }
    // For example, with only a Spark URL the link label is returned directly, with no wrapping
    // panel.
    val component = when {
      toolbarComponents.isEmpty() -> null
      toolbarComponents.size == 1 -> toolbarComponents[0]
      else -> JPanel().apply {
        toolbarComponents.forEach {
          add(it)
        }
      }
    }
    return component
  }
}

/*
 * Builds a panel that, when first shown, displays a loading placeholder and reads the cross-origin
 * configuration from the file's metadata on a pooled thread. It then switches to the UI thread and
 * replaces the placeholder with either a centered empty-state label or a read-only JSON viewer
 * holding that text. The parent disposable governs the whole lifecycle: both update and
 * createEditor stop early if it is already disposed, the viewer is disposed with it, and disposing
 * it cancels the background task.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage.meta.panel

import com.intellij.json.JsonLanguage
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.EditorTextField
import com.intellij.ui.EditorTextFieldProvider
import com.intellij.ui.JBColor
import com.intellij.ui.SideBorder
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketFileInfo
import com.jetbrains.bigdatatools.common.ui.EditorUtils
import com.jetbrains.bigdatatools.common.ui.LoadingPanel
import com.jetbrains.bigdatatools.common.ui.onFirstShow
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.util.invokeLater
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

class CrossBucketReplicationStatusController(private val project: Project,
                                             private val fileInfo: MultibucketFileInfo,
                                             private val parentDisposable: Disposable) {
  /**
   * Loading is tied to onFirstShow, so nothing is fetched until the panel is displayed.
   */
  val component = JPanel(BorderLayout()).apply {
    background = UIUtil.getTextFieldBackground()
    onFirstShow { update() }
  }

  private fun createEditor(text: String): EditorTextField? {
    // Returning null here lets a result that arrives after teardown add nothing.
    if (Disposer.isDisposed(parentDisposable))
      return null

    val viewer = EditorTextFieldProvider.getInstance().getEditorField(JsonLanguage.INSTANCE,
                                                                      project,
                                                                      EditorUtils.viewerEditorCustomizations).apply {
      setDisposedWith(parentDisposable)
      this.text = text
      document.setReadOnly(true)
      putClientProperty(UIUtil.KEEP_BORDER_SIDES, SideBorder.ALL)
      border = BorderFactory.createLineBorder(JBColor.border())
    }
    return viewer
  }

  private fun update() {
    if (Disposer.isDisposed(parentDisposable))
      return

    val placeHolder = LoadingPanel().apply {
      background = UIUtil.getTextFieldBackground()
    }
    component.add(placeHolder, BorderLayout.CENTER)

    val process = ApplicationManager.getApplication().executeOnPooledThread {
      // Read on a pooled thread because the property is marked for background threads.
      val bucketCrossOriginConfiguration = fileInfo.meta?.bucketCrossOriginConfiguration ?: error("Not implemented")

      invokeLater {
        // The placeholder is removed first, so the CENTER slot ends up holding only the result.
        component.remove(placeHolder)
        if (bucketCrossOriginConfiguration.isEmpty()) {
          component.add(JLabel(MessagesBundle.message("metainfo.cross.replication.empty")).apply {
            horizontalAlignment = SwingConstants.CENTER
            verticalAlignment = SwingConstants.CENTER
          }, BorderLayout.CENTER)
        }
        else {
          // If the parent was disposed while loading, nothing is added and the panel stays blank.
          val editor = createEditor(bucketCrossOriginConfiguration) ?: return@invokeLater
          component.add(editor, BorderLayout.CENTER)
        }
      }
    }
    // Disposing the parent cancels the pooled task, interrupting it if it is still running.
    Disposer.register(parentDisposable) {
      process.cancel(true)
    }
  }
}

/*
 * Adds a title label, an optional animated loading label and a read-only result field to the given
 * panel, then loads the result text in the background. After the delay, the alarm runs the loader
 * on a pooled thread and passes its string back to the Swing event thread, which fills the result
 * field, hides the loading label and shows the field. The alarm takes this controller as its
 * parent disposable. The controller itself is registered under parentDisposable, so the alarm
 * lives no longer than the parent.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.JBLabel
import com.intellij.util.Alarm
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.toPresentableText
import java.awt.Dimension
import javax.swing.SwingUtilities

class AutoLoadComponentController(panel: MigPanel, val fieldTitle: String, val loadingTitle: String?,
                                  delayTime: Long = 500,
                                  parentDisposable: Disposable,
                                  private val loadComponent: () -> String)
  : Disposable {

  private val alarm: Alarm
  private val resultLabel: SelectableLabel
  private val loadingLabel: JBLabel?

  override fun dispose() {
  }

  init {

    Disposer.register(parentDisposable, this)
    alarm = Alarm(Alarm.ThreadToUse.POOLED_THREAD, this)
    resultLabel = SelectableLabel("")
    // Without a loading title, the result field is visible at once and stays empty until the load
    // finishes. With one, it stays hidden behind the loading label.
    resultLabel.isVisible = loadingTitle == null

    loadingLabel = if (loadingTitle == null) null
    else {
      JBLabel(loadingTitle).apply {
        icon = AnimatedIcon.Default()
        // Keeps the loading label's own width but takes the result field's height, so the row
        // keeps its height when one replaces the other.
        preferredSize = Dimension(preferredSize.width, resultLabel.preferredSize.height)
      }
    }

    val fieldTitleLabel = JBLabel(this@AutoLoadComponentController.fieldTitle)
    panel.add(fieldTitleLabel)
    // With a loading title, the loading label ends the title's row and the result field is added
    // after it. Without one, the result field follows the title directly.
    loadingLabel?.let { panel.add(it, UiUtil.wrap) }
    panel.add(resultLabel, UiUtil.growXSpanXWrap)

    alarm.addRequest(
      {
        // Any Throwable from the loader becomes the displayed text, so a failure shows as a
        // message in the field instead of escaping the pooled thread.
        val text = try {
          loadComponent()
        }
        catch (t: Throwable) {
          t.toPresentableText()
        }
        // This block runs on a pooled alarm thread, so the label changes are posted to the event
        // thread.
        SwingUtilities.invokeLater {
          resultLabel.text = text
          loadingLabel?.isVisible = false
          resultLabel.isVisible = true
        }
      }, delayTime)

  }
}

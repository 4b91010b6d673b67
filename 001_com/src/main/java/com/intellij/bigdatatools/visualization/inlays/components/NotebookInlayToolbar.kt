/*
 * Builds a toolbar strip for a notebook inlay, showing an idle prompt with a run link, a status
 * text, a progress bar and a link to a Spark job page, all placed in a BorderLayout. The progress
 * bar sits at PAGE_START, the Spark link at LINE_END, and the description label and default panel
 * both use LINE_START, so each one removes the other before it is added. The nullable fields
 * record which parts are currently attached.
 */
package com.intellij.bigdatatools.visualization.inlays.components

import com.intellij.bigdatatools.visualization.inlays.utils.SparkUrlHelper
import com.intellij.bigdatatools.visualization.utils.VisMessagesBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ui.components.labels.LinkLabel
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JProgressBar

class NotebookInlayToolbar(private var project: Project) : JPanel(BorderLayout()) {
  private var label: JLabel? = null
  private var sparkUrl: String? = null
  private var sparkUrlLabel: LinkLabel<*>? = null
  private var progressBar: JProgressBar? = null
  private var defaultPanel: JPanel? = null
  fun showProgress() {
    // Calling this again is a no-op. The bar starts indeterminate because no percentage is known
    // yet.
    if (progressBar != null) return
    progressBar = JProgressBar(0, 100).apply {
      isIndeterminate = true
    }
    add(progressBar!!, BorderLayout.PAGE_START)

    revalidate()
    repaint()
  }

  fun onProgress(percentage: Int) {
    // showProgress creates the bar if it is missing, which is why the later non-null assertions
    // hold.
    val pb = progressBar
    if (pb == null)
      showProgress()

    // A value of 0 leaves the bar indeterminate. For example, onProgress(40) switches it to a
    // determinate bar at 40 out of 0..100.
    if (percentage != 0) {
      progressBar!!.isIndeterminate = false
      progressBar!!.value = percentage
    }
    revalidate()
    repaint()
  }

  fun hideProgress() {
    // With no bar attached, this only logs a warning.
    val pb = progressBar
    if (pb == null)
      logger.warn("Progress bar == null in hideProgress")
    else {
      remove(pb)
      progressBar = null
    }
  }

  fun setDefaultState(runAction: () -> Unit) {
    // While the default panel is shown, later calls return early, so the runAction they pass is
    // never wired in.
    if (defaultPanel != null)
      return

    // Clears the progress bar, description and Spark link so that only the run prompt remains.
    val pb = progressBar
    if (pb != null) {
      remove(pb)
      progressBar = null
    }

    val lb = label
    if (lb != null) {
      remove(lb)
      label = null
    }

    val slb = sparkUrlLabel
    if (slb != null) {
      remove(slb)
      sparkUrlLabel = null
    }

    label = null
    defaultPanel = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
      add(LinkLabel.create(VisMessagesBundle.message("toolbar.runParagraph.link")) { runAction() })
      add(JLabel(VisMessagesBundle.message("toolbar.runParagraph.text")))
    }
    add(defaultPanel!!, BorderLayout.LINE_START)
    revalidate()
    repaint()
  }

  fun removeDescription() {
    val lb = label
    if (lb != null) {
      remove(lb)
      label = null
    }
  }

  fun setDescription(value: String?) {
    // An existing label only gets its text changed. Otherwise the default panel leaves LINE_START
    // to make room for the new label.
    if (label != null) {
      label?.text = value
    }
    else {
      defaultPanel?.let {
        this.remove(it)
        defaultPanel = null
      }

      label = JLabel(value)
      add(label!!, BorderLayout.LINE_START)
    }

    revalidate()
    repaint()

  }

  fun setSparkUrl(_sparkUrl: String?) {
    sparkUrl = _sparkUrl
    // The link is created only once. Its click handler reads the sparkUrl field when clicked, so a
    // later non-null URL takes effect without rebuilding the link. Passing null removes the link.
    if (sparkUrlLabel == null && sparkUrl != null) {
      sparkUrlLabel = LinkLabel.create(VisMessagesBundle.message("toolbar.sparkJob.link")) {
        sparkUrl?.let { SparkUrlHelper.openSparkUrl(this, project, it) }
      }
      add(sparkUrlLabel!!, BorderLayout.LINE_END)
    }
    else if (sparkUrlLabel != null && sparkUrl == null) {
      sparkUrlLabel?.let { remove(it) }
      sparkUrlLabel = null
    }
    revalidate()
    repaint()
  }

  companion object {
    private val logger = Logger.getInstance(this::class.java)
  }

}

/*
 * Runs an on-demand background load and shows its state in a small panel. The panel first holds
 * only a start link. start switches the panel to a spinner, an info label and, if isCancelable, a
 * cancel link. It then runs onLoad as a backgroundable task under a new
 * RfsDirectoryInfoProgressIndicator. When that indicator reports finish, its listener shows any
 * error and calls stop, which switches the panel to the info and error labels.
 * curProgressIndicator is the state shared by start, stop and the cancel link.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components

import com.intellij.CommonBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.ActionLink
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsDirectoryInfoProgressIndicator
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.toPresentableText
import javax.swing.JLabel

class LoadComponentController(val project: Project, val fileInfo: FileInfo,
                              val title: String,
                              val estimateTitle: String? = null,
                              private val parentDisposable: Disposable,
                              private val isCancelable: Boolean,

                              private val onLoad: (ProgressIndicator) -> Boolean) : Disposable {

  /**
   * The indicator of the current run, or null when none is running. start replaces it and cancels
   * the previous one, and the finish listener clears it.
   */
  private var curProgressIndicator: ProgressIndicator? = null

  private val infoLabel = JLabel("")
  internal val errorLabel = JLabel("")

  private val loadingLabel = JLabel(AnimatedIcon.Default())
  private val startLink = ActionLink(estimateTitle ?: MessagesBundle.message("rfs.directory.size.action.link.start")) { start() }
  /**
   * stop switches to the loaded layout, which contains errorLabel, so the aborted message set next
   * is what the user sees.
   */
  private val cancelLink = ActionLink(CommonBundle.getCancelButtonText()) {
    stop()
    errorLabel.text = MessagesBundle.message("rfs.directory.task.estimate.contents.error.aborted")
  }

  val component = MigPanel().apply {
    add(startLink)
  }

  override fun dispose() {
  }

  init {
    Disposer.register(parentDisposable, this)
  }

  internal fun start() {
    errorLabel.text = ""
    infoLabel.text = ""

    setLoadingComponents()
    val progressIndicator = calculateDirectoryInfo()
    // If start is called again while a run is active, the earlier run's indicator is cancelled.
    curProgressIndicator?.cancel()
    curProgressIndicator = progressIndicator
    progressIndicator.progressNotifier.notify(0, 0)
    // The listener receives the Throwable thrown by the task, or null when onLoad returned
    // normally.
    progressIndicator.finishNotifier += {
      curProgressIndicator?.cancel()
      curProgressIndicator = null

      if (it != null)
        errorLabel.text = it.toPresentableText()

      stop()

    }
  }

  internal fun stop() {
    curProgressIndicator?.cancel()
    setLoadedComponent()
  }

  private fun calculateDirectoryInfo(): RfsDirectoryInfoProgressIndicator {
    val progressIndicator = RfsDirectoryInfoProgressIndicator()
    progressIndicator.setText("")
    val s = MessagesBundle.message("file.viewer.task.estimate.title", title)
    val task = object : Task.Backgroundable(project, s) {
      override fun run(indicator: ProgressIndicator) {
        // Cancels the task's own indicator when parentDisposable is disposed during the run. The
        // finally block disposes it, so it is unregistered once the run ends.
        val cancelOnDispose = Disposable { indicator.cancel() }
        try {
          Disposer.register(parentDisposable, cancelOnDispose)
          // onLoad receives the custom indicator. Only whether it throws decides what notifyFinish
          // reports; its Boolean result is not read.
          onLoad(progressIndicator)
          progressIndicator.notifyFinish(null)
        }
        catch (t: Throwable) {
          progressIndicator.notifyFinish(t)
        }
        finally {
          Disposer.dispose(cancelOnDispose)
        }
      }
    }

    ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, progressIndicator)
    return progressIndicator
  }

  private fun setLoadingComponents() {
    with(component) {
      // The panel is rebuilt from scratch, and revalidate and repaint make the new children take
      // effect.
      removeAll()
      add(loadingLabel)
      add(infoLabel)
      if (isCancelable)
        add(cancelLink)

      revalidate()
      repaint()
    }
  }

  private fun setLoadedComponent() {
    with(component) {
      // The start link is not re-added here, so after the first start the panel shows only
      // results, not the link.
      removeAll()
      add(infoLabel)
      add(errorLabel)


      revalidate()
      repaint()
    }
  }
}

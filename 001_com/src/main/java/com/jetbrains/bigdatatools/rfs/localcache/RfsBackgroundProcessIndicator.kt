/*
 * Provides a progress window that never opens a dialog and is instead placed in a project frame's
 * status bar as soon as it is constructed. Construction registers it with the status bar. Each
 * background() call registers it again unless it has been disposed. Dispose clears the task and
 * the status bar, so later calls do nothing.
 */
package com.jetbrains.bigdatatools.rfs.localcache

import com.intellij.openapi.progress.TaskInfo
import com.intellij.openapi.progress.util.ProgressWindow
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.StatusBarEx
import com.intellij.openapi.wm.ex.WindowManagerEx
import com.intellij.util.ui.UIUtil

class RfsBackgroundProcessIndicator(project: Project?, info: TaskInfo, statusBar: StatusBarEx?) : ProgressWindow(info.isCancellable, true, project, info.cancelText) {
  /**
   * Looks up the status bar from the project's frame.
   */
  constructor(project: Project?, info: TaskInfo) : this(project, info, getStatusBar(project))

  private var myStatusBar: StatusBarEx?
  private var myInfo: TaskInfo?
  private var myDisposed = false

  init {
    ownerTask = info
    myInfo = info
    setTitle(info.title)
    myStatusBar = statusBar
    myBackgrounded = true
    doBackground()
  }

  /**
   * Left empty so no modal dialog is ever shown.
   */
  override fun showDialog() {

  }

  override fun background() {
    if (myDisposed) {
      return
    }

    doBackground()
    super.background()
  }

  private fun doBackground() {
    if (myStatusBar != null) {
      // Runs addProgress on the UI thread and blocks the caller until it finishes; myInfo is set
      // whenever the status bar is, because dispose clears both.
      UIUtil.invokeAndWaitIfNeeded(Runnable { myStatusBar?.addProgress(this, myInfo!!) })
    }
  }

  override fun dispose() {
    super.dispose()
    myDisposed = true
    myInfo = null
    myStatusBar = null
  }

  /**
   * Always reports false, matching the absence of a dialog.
   */
  override fun isShowing(): Boolean = false

  override fun toString(): String {
    return super.toString() + "; task=" + myInfo
  }

  companion object {
    private fun getStatusBar(project: Project?): StatusBarEx? {
      // A null, disposed or default project is replaced by null before the frame lookup.
      val nonDefaultProject = if (project != null && !project.isDisposed() && !project.isDefault()) project else null
      val frame = WindowManagerEx.getInstanceEx().findFrameHelper(nonDefaultProject)
      // Null when no frame is found.
      return frame?.statusBar as StatusBarEx?
    }
  }
}

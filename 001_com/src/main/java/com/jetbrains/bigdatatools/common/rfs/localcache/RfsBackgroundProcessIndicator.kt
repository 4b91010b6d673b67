/*
 * A progress window that never shows a dialog and instead registers itself in the status bar of
 * the project's frame. It moves to the background during construction. Later background calls
 * re-register it unless it has been disposed. dispose clears the task info and the status bar, so
 * later registrations do nothing.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

import com.intellij.openapi.progress.TaskInfo
import com.intellij.openapi.progress.util.ProgressWindow
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.ex.StatusBarEx
import com.intellij.openapi.wm.ex.WindowManagerEx
import com.intellij.util.ui.UIUtil

class RfsBackgroundProcessIndicator(project: Project?, info: TaskInfo, private var myStatusBar: StatusBarEx?) : ProgressWindow(
  info.isCancellable, true, project, info.getCancelText()) {
  private var myInfo: TaskInfo? = null
  private var myDisposed = false

  /**
   * Looks up the status bar from the project; the result is null when no frame is found.
   */
  constructor(project: Project?, info: TaskInfo) : this(project, info, getStatusBar(project))

  init {
    setOwnerTask(info)
    myInfo = info
    setTitle(info.title)
    // The indicator starts in the background: it is flagged and added to the status bar during
    // init.
    myBackgrounded = true
    doBackground()
  }

  override fun showDialog() {
  }

  override fun background() {
    // The flag keeps super.background() from running on a window that has already been disposed.
    if (myDisposed) {
      return
    }
    doBackground()
    super.background()
  }

  private fun doBackground() {
    if (myStatusBar != null) {
      // Registration runs on the UI thread and waits for it to finish. The null check is repeated
      // inside because dispose may have cleared the field by then.
      UIUtil.invokeAndWaitIfNeeded(Runnable {
        if (myStatusBar != null) {
          myStatusBar!!.addProgress(this, myInfo!!)
        }
      })
    }
  }

  override fun dispose() {
    super.dispose()
    myDisposed = true
    myInfo = null
    myStatusBar = null
  }

  override fun isShowing(): Boolean {
    return false
  }

  override fun toString(): String {
    return super.toString() + "; task=" + myInfo
  }

  companion object {
    private fun getStatusBar(project: Project?): StatusBarEx? {
      // Null, disposed and default projects all fall back to a frame lookup with null.
      val nonDefaultProject = if (project == null || project.isDisposed || project.isDefault) null else project
      val frame: IdeFrame? = WindowManagerEx.getInstanceEx().findFrameHelper(nonDefaultProject)
      return if (frame != null) frame.getStatusBar() as StatusBarEx? else null
    }
  }
}

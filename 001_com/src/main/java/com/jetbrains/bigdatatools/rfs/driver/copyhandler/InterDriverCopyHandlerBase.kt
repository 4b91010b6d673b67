/*
 * Base for inter-driver copy handlers. Each subclass supplies an unconfirmed task, and
 * buildCopyWithConfirmationTask wraps it in a ConditionedRemoteFsTask whose condition calls
 * confirmCopy, so confirmation happens when that condition is evaluated. The default confirmCopy
 * allows every copy. askForConfirmation gives overriding handlers a blocking Yes/No dialog.
 */
package com.jetbrains.bigdatatools.rfs.driver.copyhandler

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.rfs.driver.ConditionedRemoteFsTask
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.util.MessagesBundle

abstract class InterDriverCopyHandlerBase : InterDriverCopyHandler {
  /**
   * Ask for user confirmation, if copy requires it
   */
  protected open fun confirmCopy(fromInfo: FileInfo,
                                 toPath: RfsPath,
                                 toDriver: Driver,
                                 overwrite: Boolean) = true

  /**
   * The runtime class's simple name is shown in the dialog title and the default question.
   */
  protected open val name: String
    get() = javaClass.simpleName

  /**
   * The wrapper reuses the inner task's title as its description.
   */
  override fun buildCopyWithConfirmationTask(fromInfo: FileInfo,
                                             toPath: RfsPath,
                                             toDriver: Driver,
                                             overwrite: Boolean): RemoteFsTask =
  buildCopyWithoutConfirmationTask(fromInfo, toPath, toDriver, overwrite).let { task ->
    ConditionedRemoteFsTask(description = task.title, delegate = task,
                            condition = {confirmCopy(fromInfo, toPath, toDriver, overwrite)})
  }

  protected open fun askForConfirmation(text: String?): Boolean {
    var res = false
    // invokeAndWait blocks the caller until the dialog closes, so res is set before it is
    // returned.
    ApplicationManager.getApplication().invokeAndWait {
      // Only the Yes button, which maps to OK, gives true; No or dismissing gives false.
      res = Messages.showOkCancelDialog(
              text ?: "Do you want to use $name?",
              MessagesBundle.message("confirmation.message.title", name),
              Messages.getYesButton(),
              Messages.getNoButton(),
              Messages.getQuestionIcon()
             ) == Messages.OK
    }
    return res
  }
}

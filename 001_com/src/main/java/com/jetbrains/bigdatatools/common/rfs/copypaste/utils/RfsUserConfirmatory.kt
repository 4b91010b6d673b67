/*
 * Shows modal yes/no and overwrite dialogs through invokeAndWaitSwing and hands the answer back to
 * the calling thread.
 */
package com.jetbrains.bigdatatools.common.rfs.copypaste.utils

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext.OverwriteChoice
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwing

object RfsUserConfirmatory {
  fun askCanContinue(project: Project?, message: String, title: String): Boolean {
    var answer = false
    invokeAndWaitSwing {
      answer = Messages.showYesNoDialog(project, message, title, Messages.getQuestionIcon()) == Messages.YES
    }
    return answer
  }

  fun askOverwrite(project: Project?, path: String): OverwriteChoice {
    // The order of the options must match the indexes mapped in the when below.
    val options = arrayOf(MessagesBundle.message("rfs.overwrite.option.overwrite"),
                          MessagesBundle.message("rfs.overwrite.option.skip"),
                          MessagesBundle.message("rfs.overwrite.option.overwrite.all"),
                          MessagesBundle.message("rfs.overwrite.option.skip.all"))
    // Any index other than 0 to 3, including this initial -1, maps to CANCEL.
    var answer = -1
    invokeAndWaitSwing {
      answer = Messages.showDialog(project, MessagesBundle.message("rfs.overwrite.question", path),
                                   MessagesBundle.message("rfs.overwrite.title"), options, 0, Messages.getQuestionIcon())
    }
    return when (answer) {
      0 -> OverwriteChoice.OVERWRITE
      1 -> OverwriteChoice.SKIP
      2 -> OverwriteChoice.OVERWRITE_ALL
      3 -> OverwriteChoice.SKIP_ALL
      else -> OverwriteChoice.CANCEL
    }
  }
}

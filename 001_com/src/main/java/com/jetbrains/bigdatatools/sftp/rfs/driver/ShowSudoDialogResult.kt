/*
 * Lists the answers to the sudo prompt, each tied to the dialog exit code that signals it.
 */
package com.jetbrains.bigdatatools.sftp.rfs.driver

import com.intellij.openapi.ui.DialogWrapper

enum class ShowSudoDialogResult(val exitCode: Int) {
  ONCE(DialogWrapper.OK_EXIT_CODE),
  NOT_NOW(DialogWrapper.CANCEL_EXIT_CODE),
  NEVER(DialogWrapper.NEXT_USER_EXIT_CODE),
  ALWAYS(DialogWrapper.NEXT_USER_EXIT_CODE + 1),
}

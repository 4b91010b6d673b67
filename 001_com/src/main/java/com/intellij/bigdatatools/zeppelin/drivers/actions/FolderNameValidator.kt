/*
 * Validates a folder name typed into a dialog, rejecting empty text or any colon; checkInput and
 * canClose both accept only when getErrorText returns null.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.ui.InputValidatorEx

open class FolderNameValidator(val driver: ZeppelinDriver) : InputValidatorEx {
  override fun getErrorText(inputString: String): String? {
    return when {
      inputString.isEmpty() -> ZepMessagesBundle.message("note.name.validation.empty")
      // Trailing slashes are accepted and the driver is never queried, so existing folders are not
      // reported.
      inputString.contains(":") -> ZepMessagesBundle.message("note.name.validation.invalid.symbols")
      else -> null
    }
  }

  override fun checkInput(inputString: String) = getErrorText(inputString) == null

  override fun canClose(inputString: String) = getErrorText(inputString) == null
}

/*
 * Validates an absolute note path typed into a dialog: it rejects empty text, any colon and a
 * trailing slash, then, if checkOverwrite is set, asks the driver whether a note already exists
 * there. checkInput and canClose both accept only when getErrorText returns null.
 */
package com.intellij.bigdatatools.zeppelin.drivers.actions

import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.ui.InputValidatorEx
import com.jetbrains.bigdatatools.common.rfs.driver.Driver

open class AbsoluteNoteNameValidator(val driver: Driver, private val checkOverwrite: Boolean = true) : InputValidatorEx {
  override fun getErrorText(inputString: String): String? {
    return when {
      inputString.isEmpty() -> ZepMessagesBundle.message("note.name.validation.empty")
      inputString.contains(":") -> ZepMessagesBundle.message("note.name.validation.invalid.symbols")
      inputString.endsWith("/") -> ZepMessagesBundle.message("note.name.validation.end.with.slash")
      checkOverwrite -> {
        val fileStatus = driver.getFileStatus(ZeppelinRfsPath.createFromPath(inputString)).result
        // Only an existing file blocks the name; a folder at that path, or a null status, passes.
        if (fileStatus != null && fileStatus.isFile) ZepMessagesBundle.message("note.name.validation.note.exists") else null
      }
      else -> null
    }
  }

  override fun checkInput(inputString: String) = getErrorText(
      inputString) == null

  override fun canClose(inputString: String) = getErrorText(inputString) == null
}

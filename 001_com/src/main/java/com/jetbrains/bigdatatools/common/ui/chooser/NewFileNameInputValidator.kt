/*
 * Checks a new file name for a directory and returns an error message, or null when the name is
 * acceptable.
 */
package com.jetbrains.bigdatatools.common.ui.chooser

import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.UIBundle

import java.nio.file.FileSystem
import java.nio.file.InvalidPathException

class NewFileNameInputValidator(private val directory: VirtualFile) : InputValidatorEx {
  val fs: FileSystem? = directory.toNioPath().fileSystem

  override fun getErrorText(input: String): String? {
    // Surrounding whitespace is ignored, so "  " counts as empty and " a.txt" is checked as
    // "a.txt".
    val trimmed = input.trim()
    if (trimmed.isEmpty()) return UIBundle.message("file.name.validator.empty")

    return try {
      val path = fs?.getPath(trimmed)
      if (path?.isAbsolute == true) return UIBundle.message("file.name.validator.absolute")
      if (directory.findChild(trimmed) != null) return UIBundle.message("io.error.already.exists", directory.findChild(trimmed)?.path ?: "")
      null
    }
    catch (e: InvalidPathException) {
      UIBundle.message("file.name.validator.invalid", e.message)
    }
  }
}

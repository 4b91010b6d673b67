package com.jetbrains.bigdatatools.common.rfs.fileType

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

/**
 * A kind of data file recognized by its extension, for path checks and completion in code.
 */
abstract class RfsFileType(val name: String, val extensions: List<String>) {
  init {
    @Suppress("LeakingThis")
    types += this
  }

  open fun getIcon(locked: Boolean): Icon? = null

  open fun accepts(fileInfo: FileInfo): Boolean = fileInfo.isFile && extensions.any { fileInfo.name.endsWith(".$it", ignoreCase = true) }

  override fun toString(): String = name

  companion object {
    private val types = CopyOnWriteArrayList<RfsFileType>()

    fun getFileType(fileInfo: FileInfo): RfsFileType? {
      // Touch the built-in types so they are listed even before anyone else refers to them
      CsvFileType.name
      JsonFileType.name
      return types.firstOrNull { it.accepts(fileInfo) }
    }
  }
}

package com.jetbrains.bigdatatools.common.rfs

import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.rfs.settings.local.RfsLocalConnectionData
import java.io.File
import java.nio.file.Files

/**
 * A temporary folder with a local-folder connection and its driver.
 */
class LocalFolder(name: String = "rfs") {
  val root: File = Files.createTempDirectory(name).toFile()
  val connection = RfsLocalConnectionData(root.absolutePath).apply { this.name = name }
  val driver = connection.createDriver(null, isTest = true) as LocalDriver

  init {
    driver.refreshConnection(true)
  }

  fun file(path: String, text: String = path): File = File(root, path).apply {
    parentFile.mkdirs()
    writeText(text)
  }

  fun path(path: String) = driver.createRfsPath(path)

  fun info(path: String) = driver.getFileStatus(path(path), true).resultOrThrow()!!
}

fun context(choice: RfsCopyMoveContext.OverwriteChoice = RfsCopyMoveContext.OverwriteChoice.OVERWRITE) =
  RfsCopyMoveContext(null, null).apply { overwriteQuestion = { choice } }

/*
 * Application service that caches one LocalDriver per absolute folder path, so the same folder
 * always gets the same driver. It wraps any local file in a LocalFileInfo belonging to the driver
 * of its parent folder.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.local

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one [LocalDriver] per folder, so a local file opened from anywhere gets a [LocalFileInfo].
 */
@Service
class LocalDriverManager : Disposable {
  private val drivers = ConcurrentHashMap<String, LocalDriver>()

  fun getDriver(folder: File): LocalDriver {
    val key = FileUtil.toSystemIndependentName(folder.absolutePath)
    // computeIfAbsent gives concurrent callers for the same folder one driver. Each driver is a
    // Disposer child of this service and is disposed with it.
    return drivers.computeIfAbsent(key) {
      LocalDriver(key, folder.name, "local-folder:$key").also { Disposer.register(this, it) }
    }
  }

  fun createFileInfo(file: File): LocalFileInfo {
    // The file's own folder becomes the driver root, so the resulting path has a single element,
    // the file name. A file with no parent becomes its own root, which gives the root path.
    val parent = file.absoluteFile.parentFile ?: file.absoluteFile
    val driver = getDriver(parent)
    return LocalFileInfo(driver, driver.pathFromFile(file.absoluteFile), file.absoluteFile)
  }

  override fun dispose() {
    drivers.clear()
  }

  companion object {
    fun getInstance(): LocalDriverManager = ApplicationManager.getApplication().getService(LocalDriverManager::class.java)
  }
}

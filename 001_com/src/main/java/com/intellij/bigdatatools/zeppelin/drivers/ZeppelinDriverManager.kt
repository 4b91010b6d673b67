/*
 * Finds the project's Zeppelin drivers in DriverManager: all of them by type, or one by config id,
 * giving null when that id is unknown or belongs to another kind of driver.
 */
package com.intellij.bigdatatools.zeppelin.drivers

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager

/**
 * The Zeppelin drivers among the project's file-system drivers.
 */
object ZeppelinDriverManager {
  fun getDrivers(project: Project): List<ZeppelinDriver> = DriverManager.getDrivers(project).filterIsInstance<ZeppelinDriver>()

  fun getDriver(project: Project, configId: String): ZeppelinDriver? = DriverManager.getDriver(project, configId) as? ZeppelinDriver
}

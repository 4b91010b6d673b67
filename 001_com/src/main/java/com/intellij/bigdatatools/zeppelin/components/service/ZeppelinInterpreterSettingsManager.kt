package com.intellij.bigdatatools.zeppelin.components.service

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import com.intellij.openapi.project.Project

/**
 * The interpreter settings of one Zeppelin connection: loads them from the server and restarts an interpreter.
 */
class ZeppelinInterpreterSettingsManager(val project: Project, val driver: ZeppelinDriver) {
  /** Reads the settings again from the server (the instance connection keeps them for its listeners). */
  fun loadSettings(): List<InterpreterSettings> = driver.connectionManager.getInstanceConnection().refreshInterpretersSettings()

  fun restart(setting: InterpreterSettings) {
    driver.connectionManager.api.restartInterpreter(setting.id)
  }

  companion object {
    fun getInstance(project: Project, configId: String): ZeppelinInterpreterSettingsManager? =
      ZeppelinDriverManager.getDriver(project, configId)?.let { ZeppelinInterpreterSettingsManager(project, it) }
  }
}

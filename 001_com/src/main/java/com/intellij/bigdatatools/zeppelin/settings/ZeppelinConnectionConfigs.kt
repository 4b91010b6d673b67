/*
 * Reads the config of each of the project's Zeppelin drivers and keeps only the configs whose
 * enabled flag is set.
 */
package com.intellij.bigdatatools.zeppelin.settings

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.openapi.project.Project

/**
 * The settings of the project's Zeppelin connections.
 */
object ZeppelinConnectionConfigs {
  fun getEnabledConfigs(project: Project): List<RemoteConfig> = ZeppelinDriverManager.getDrivers(project).map { it.config }.filter { it.enabled }
}

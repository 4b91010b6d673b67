package com.jetbrains.bigdatatools.dataproc.dependend.drivers

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import org.com.jetbrains.bigdatatools.gcs.GcsDriver

/**
 * The storages a Dataproc job's files are picked from and uploaded to: the project's Google Cloud Storage connections.
 */
class DataprocDriversProvider(val project: Project) {
  fun getGcsDrivers(): List<Driver> = DriverManager.getDrivers(project).filterIsInstance<GcsDriver>()
}

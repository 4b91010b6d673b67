package com.jetbrains.bigdatatools.common.monitoring.rfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase

/**
 * A driver of a monitoring connection (Spark, Databricks, EMR): its tree holds no file storage paths to copy.
 */
abstract class MonitoringDriver(override val project: Project?) : DriverBase()

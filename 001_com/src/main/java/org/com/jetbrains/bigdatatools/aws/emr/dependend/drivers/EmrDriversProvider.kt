package org.com.jetbrains.bigdatatools.aws.emr.dependend.drivers

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDriver
import org.com.jetbrains.bigdatatools.aws.s3.S3Driver

/**
 * The storages an EMR step's files are picked from and uploaded to: the project's S3 connections, and its SFTP
 * connections (a cluster's master node among them, once created from the cluster's applications).
 */
class EmrDriversProvider(val project: Project) {
  fun getS3Drivers(): List<Driver> = DriverManager.getDrivers(project).filterIsInstance<S3Driver>()

  fun getSftpDrivers(): List<Driver> = DriverManager.getDrivers(project).filterIsInstance<SftpDriver>()
}

/*
 * Turns a connection's settings into a working driver. Subclasses supply createDriverImpl and an
 * icon, and createDriver wraps that call. If it throws, the error is logged under a random
 * identifier, shown to the user as an error notification, and replaced by a BrokenDriver built
 * from the connection's name, innerId and icon. A null return also yields a BrokenDriver, but
 * without a log entry or notice. The statistics hooks add nothing unless overridden.
 */
package com.jetbrains.bigdatatools.rfs.settings

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.rfs.driver.BrokenDriver
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import java.util.UUID
import javax.swing.Icon

abstract class RemoteFsDriverProvider(name: String = "") : ConnectionData(name = name) {
  companion object {
    private val NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Connection", "Run")
    private val logger = Logger.getInstance(this::class.java)
  }

  abstract fun getIcon(): Icon

  abstract fun createDriverImpl(project: Project?, isTest: Boolean = false): Driver?

  fun createDriver(project: Project?, isTest: Boolean = false): Driver {
    val driver = try {
      createDriverImpl(project, isTest)
    } catch (e: Exception) {
      // The same identifier goes into the log entry and the user's message, so a reported error
      // can be matched to its stack trace.
      val identifier = UUID.randomUUID().toString()
      logger.warn("Error while constructing driver (${identifier}).", e)
      NOTIFICATION_GROUP.createNotification(MessagesBundle.message("error.while.establishing.connection"),
                                            MessagesBundle.message("error.connection.message", identifier),
                                            NotificationType.ERROR).notify(null)
      null
    } ?: BrokenDriver(name, innerId, getIcon())
    // Every driver, broken or not, passes through withInit, and test drivers get false for the
    // flag.
    return DriverUtil.withInit(driver, !isTest)
  }

  open fun addDriverSpecificStatistics(data: FeatureUsageData): FeatureUsageData = data

  open fun rfsDriverType(): DriverType? = null
}

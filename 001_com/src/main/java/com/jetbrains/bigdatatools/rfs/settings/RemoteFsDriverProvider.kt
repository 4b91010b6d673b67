package com.jetbrains.bigdatatools.rfs.settings

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.driver.BrokenDriver
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.util.UUID
import javax.swing.Icon

abstract class RemoteFsDriverProvider(name: String = "") : ConnectionData(name = name) {
  companion object {
    private val NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Connection", "Run")
    private val logger = Logger.getInstance(this::class.java)
  }

  abstract val icon: Icon

  abstract fun createDriverImpl(project: Project?, safe: Boolean = true): Driver?

  fun createDriver(project: Project?, safe: Boolean = true): Driver {
    // A thrown exception and a null from createDriverImpl both end in a BrokenDriver, so callers
    // always get a Driver.
    val driver = try {
      createDriverImpl(project, safe)
    } catch (e: Exception) {
      // The same random id goes to the log and the notification, so a reported error can be
      // matched to its stack trace.
      val identifier = UUID.randomUUID().toString()
      logger.warn("Error while constructing driver (${identifier}).", e)
      NOTIFICATION_GROUP.createNotification(MessagesBundle.message("error.while.establishing.connection"),
                                            MessagesBundle.message("error.connection.message", identifier),
                                            NotificationType.ERROR).notify(null)
      null
    } ?: BrokenDriver(name, innerId, icon)
    // The init flag is the inverse of safe.
    return DriverUtil.withInit(driver, !safe)
  }

  /**
   * By default nothing is added and data is returned as given.
   */
  open fun addDriverSpecificStatistics(data: FeatureUsageData): FeatureUsageData = data

  open fun rfsDriverType(): String? = null
}

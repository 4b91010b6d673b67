/*
 * Maps an application status to the icon that the Spark status renderer uses for it.
 */
package com.jetbrains.spark.monitoring.ui.utils

import com.jetbrains.spark.monitoring.data.ApplicationStatus
import com.jetbrains.spark.monitoring.ui.table.renderers.SparkStatusIconRenderer
import javax.swing.Icon

object IconUtils {
  /**
   * The when has no else, so a new ApplicationStatus value must be mapped here before this
   * compiles; the result is null if defaultIcons has no entry for the key.
   */
  fun getIconForApplicationStatus(status: ApplicationStatus): Icon? = when (status) {
    ApplicationStatus.RUNNING -> SparkStatusIconRenderer.defaultIcons["RUNNING"]
    ApplicationStatus.COMPLETE -> SparkStatusIconRenderer.defaultIcons["COMPLETE"]
  }
}

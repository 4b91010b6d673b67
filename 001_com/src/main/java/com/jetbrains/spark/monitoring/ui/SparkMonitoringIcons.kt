/*
 * Exposes one icon loaded from plugin resources as a static field, so Java callers can read it
 * directly.
 */
package com.jetbrains.spark.monitoring.ui

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object SparkMonitoringIcons {
    @JvmField
    val PENDING: Icon = IconLoader.getIcon("/com/jetbrains/spark/states/pending.svg")
}

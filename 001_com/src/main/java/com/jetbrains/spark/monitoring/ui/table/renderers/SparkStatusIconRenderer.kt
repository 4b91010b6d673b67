/*
 * Maps Spark status strings to the icons drawn in table status cells. Several synonyms share one
 * icon: COMPLETE, SUCCEEDED and SUCCESS all show the passed icon, while RUNNING and ACTIVE both
 * show the run icon.
 */
package com.jetbrains.spark.monitoring.ui.table.renderers

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.table.renderers.AbstractIconRenderer
import icons.BigdatatoolsSparkMonitoringIcons
import javax.swing.Icon

/**
 * The map sits in the companion object so it already exists when it is passed to the superclass
 * constructor, where instance members cannot be used.
 */
class SparkStatusIconRenderer : AbstractIconRenderer(defaultIcons, AllIcons.RunConfigurations.TestUnknown) {
  companion object {
    /**
     * Keys are matched as exact upper-case strings. KILLED takes the toolbar skipped icon rather
     * than the TestSkipped icon used for SKIPPED. The TestUnknown icon passed to the superclass is
     * also the one mapped to UNKNOWN and GET RESULT.
     */
    val defaultIcons: Map<String, Icon> = mapOf("COMPLETE" to AllIcons.RunConfigurations.TestPassed,
                                                "SUCCEEDED" to AllIcons.RunConfigurations.TestPassed,
                                                "SUCCESS" to AllIcons.RunConfigurations.TestPassed,

                                                // Normal end
                                                "SKIPPED" to AllIcons.RunConfigurations.TestSkipped,

                                                // Task finished with bad result
                                                "FAILED" to AllIcons.RunConfigurations.TestFailed,

                                                "PENDING" to BigdatatoolsSparkMonitoringIcons.States.Pending,
                                                "GET RESULT" to AllIcons.RunConfigurations.TestUnknown,

                                                // Task in progress
                                                "RUNNING" to AllIcons.RunConfigurations.TestState.Run_run,
                                                "ACTIVE" to AllIcons.RunConfigurations.TestState.Run_run,


                                                "UNKNOWN" to AllIcons.RunConfigurations.TestUnknown,
                                                "KILLED" to AllIcons.RunConfigurations.ToolbarSkipped)

  }
}

/*
 * Watches a Spark submit process's stderr. The first Spark UI address seen opens that UI in Spark
 * monitoring for this driver, and the uiOpened flag keeps it from reopening. Lines about logging
 * events pass their last path segment to tryConnectToId.
 */
package com.jetbrains.spark.submit.integration

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.bigdatatools.integration.SparkMonitoringServiceProvider

class SparkMonitoringIntegrationListener(private val project: Project, private val driverId: String) : ProcessAdapter() {
    private var uiOpened = false

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        val text = event.text
        val eventsUrlIdentifier = "Logging events to file"
        if (outputType == ProcessOutputTypes.STDERR) {
            // The driver's UI address hands the run over to Spark monitoring, once
            val address = SPARK_UI_ADDRESS.find(text)
            if (address != null && !uiOpened) {
                uiOpened = true
                val url = address.groups[1]?.value ?: "http://${address.groupValues[2]}"
                ApplicationManager.getApplication().invokeLater {
                    SparkMonitoringServiceProvider.openSparkUrl(project, url, sparkMonitoringDriverId = driverId)
                }
            }
            if (text.contains(eventsUrlIdentifier)) {
                // The event log id is the last path segment of the reported file
                val id = text.split("/").last().trim()
                tryConnectToId(id)
            }
        }
    }

    companion object {
        /**
         * Only one alternative can match, so exactly one of the two groups is filled.
         */
        private val SPARK_UI_ADDRESS = Regex("""SparkUI.*started at (https?://\S+)|Start Jetty (\S+) for SparkUI""")
    }

    private fun tryConnectToId(id: String) {
        print("Perform Artifact $id")
    }
}

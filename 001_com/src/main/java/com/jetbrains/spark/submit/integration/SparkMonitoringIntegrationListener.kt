package com.jetbrains.spark.submit.integration

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

class SparkMonitoringIntegrationListener(project: Project, driverId: String) : ProcessAdapter() {

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        val text = event.text
        val eventsUrlIdentifier = "Logging events to file"
        // Only stderr chunks are scanned, so the same marker printed on stdout is ignored.
        if (outputType == ProcessOutputTypes.STDERR) {
            if (text.contains(eventsUrlIdentifier)) {
                // The event log id is the last path segment of the reported file
                val id = text.split("/").last().trim()
                // split always yields at least one element, so last() cannot throw; a chunk
                // without a slash passes its whole trimmed text as the id.
                tryConnectToId(id)
            }
        }
    }

    private fun tryConnectToId(id: String) {
        print("Perform Artifact $id")
    }
}

// Stand-in for the IDE host, written from this project's calls.
package com.intellij.internal.statistic.beans

import com.intellij.internal.statistic.eventLog.FeatureUsageData

/** One reported state: an event id with its fields; equal ids and fields are equal metrics. */
data class MetricEvent(val eventId: String, val data: FeatureUsageData)

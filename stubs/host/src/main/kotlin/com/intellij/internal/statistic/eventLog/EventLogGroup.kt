// Stand-in for the IDE host, written from this project's calls.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.openapi.project.Project
import com.intellij.internal.statistic.eventLog.events.EventField

/** A group of usage events with its schema version. */
class EventLogGroup(val id: String, val version: Int) {
  fun <T1> registerEvent(eventId: String, field1: EventField<T1>) = EventId1(eventId, field1)

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>) = EventId2(eventId, field1, field2)

  fun <T1, T2, T3> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>, field3: EventField<T3>) =
    EventId3(eventId, field1, field2, field3)
}

class EventId3<T1, T2, T3>(val eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>,
                           private val field3: EventField<T3>) {
  fun metric(value1: T1, value2: T2, value3: T3): MetricEvent {
    val data = FeatureUsageData()
    field1.addData(data, value1)
    field2.addData(data, value2)
    field3.addData(data, value3)
    return MetricEvent(eventId, data)
  }

  /** Builds the event; nothing sends it. */
  fun log(project: Project?, value1: T1, value2: T2, value3: T3) {
    metric(value1, value2, value3)
  }
}

class EventId1<T1>(val eventId: String, private val field1: EventField<T1>) {
  /** Builds the event; nothing sends it. */
  fun log(project: Project?, value1: T1) {
    field1.addData(FeatureUsageData(), value1)
  }
}

class EventId2<T1, T2>(val eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>) {
  /** Builds the event; nothing sends it. */
  fun log(project: Project?, value1: T1, value2: T2) {
    val data = FeatureUsageData()
    field1.addData(data, value1)
    field2.addData(data, value2)
  }
}

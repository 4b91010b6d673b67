/*
 * Holds counts of bytes and records written, and uses reflection on first use to build a map from
 * each Long property's name to a function that reads it.
 */
package com.jetbrains.spark.monitoring.data

import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties

data class OutputMetrics(
    val bytesWritten: Long = 0L,
    val recordsWritten: Long = 0L) {

    companion object {
        // Getters of all Long properties, keyed by property name
        val fieldsMap: HashMap<String, (OutputMetrics) -> Long> by lazy {
            val map: HashMap<String, (OutputMetrics) -> Long> = hashMapOf()
            // Only properties typed exactly as non-null Long are kept, so here both fields are
            // included.
            OutputMetrics::class.declaredMemberProperties.forEach { prop ->
                if (prop.returnType == Long::class.createType()) {
                    map[prop.name] = {
                        taskOutputMetrics: OutputMetrics -> prop.get(taskOutputMetrics) as Long
                    }
                }
            }
            return@lazy map
        }
    }
}

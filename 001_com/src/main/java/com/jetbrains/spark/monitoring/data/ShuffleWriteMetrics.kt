/*
 * Carries three Long shuffle-write counters and, on first access, builds once a map from each Long
 * property name to a function that reads that property.
 */
package com.jetbrains.spark.monitoring.data

import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties

data class ShuffleWriteMetrics(
    val bytesWritten: Long,
    val writeTime: Long,
    val recordsWritten: Long
) {
    companion object {
        val fieldsMap by lazy {
            val map = HashMap<String, (ShuffleWriteMetrics) -> Long>()
            ShuffleWriteMetrics::class.declaredMemberProperties.forEach { prop ->
                if (prop.returnType == Long::class.createType()) {
                    map[prop.name] = { m: ShuffleWriteMetrics -> prop.get(m) as Long }
                }
            }
            map
        }
    }
}

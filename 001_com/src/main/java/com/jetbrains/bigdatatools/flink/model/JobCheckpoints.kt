package com.jetbrains.bigdatatools.flink.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

/**
 * The checkpoint statistics of a job: the counts, the summary of sizes and durations and the latest checkpoints.
 */
class JobCheckpoints(val counts: Map<String, Any?>? = null,
                     val summary: Map<String, Any?>? = null,
                     val latest: Map<String, Any?>? = null) : RemoteInfo

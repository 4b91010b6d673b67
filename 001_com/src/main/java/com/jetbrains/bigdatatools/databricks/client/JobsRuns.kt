/*
 * Wraps a list of JobRunInfo, which is empty when no list is passed.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.JobRunInfo

internal data class JobsRuns(val runs: List<JobRunInfo> = emptyList())

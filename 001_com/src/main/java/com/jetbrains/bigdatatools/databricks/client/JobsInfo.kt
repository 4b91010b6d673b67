/*
 * Wraps a list of JobInfo, which is empty when no list is passed.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.JobInfo

internal data class JobsInfo(val jobs: List<JobInfo> = emptyList())

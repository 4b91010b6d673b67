/*
 * Wraps the list of ViewItem entries returned when a job run is exported.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.ViewItem

internal data class ExportJobRunResult(val views: List<ViewItem>)

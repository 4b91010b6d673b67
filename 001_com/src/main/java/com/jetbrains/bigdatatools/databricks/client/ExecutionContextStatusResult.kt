/*
 * Pairs an execution context id with its ExecutionContextStatus, visible only within this module.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.ExecutionContextStatus

internal data class ExecutionContextStatusResult(val id: String, val status: ExecutionContextStatus)

/*
 * Wraps a list of PoolInfo; the snake_case property name itself serves as the JSON key.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.PoolInfo

internal data class PoolsInfo(val instance_pools: List<PoolInfo> = emptyList())

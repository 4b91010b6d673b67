/*
 * Carries the single Long handle of a DBFS create result.
 */
package com.jetbrains.bigdatatools.databricks.client

internal data class DbfsCreateResult(val handle: Long)

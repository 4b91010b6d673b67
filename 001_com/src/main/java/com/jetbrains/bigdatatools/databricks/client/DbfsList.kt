/*
 * Wraps a list of DBFS files, defaulting to an empty list.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.DbfsFile

internal data class DbfsList(val files: List<DbfsFile> = emptyList())

/*
 * Holds a single destination string, which is empty by default.
 */
package com.jetbrains.bigdatatools.databricks.model

data class DbfsStorageInfo(val destination: String = "")

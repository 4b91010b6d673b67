package com.jetbrains.bigdatatools.common.monitoring.data.model

/**
 * One filter of a model: a key and its value (null means the filter is off).
 */
data class DataModelFilter(val key: String, val value: Any?)

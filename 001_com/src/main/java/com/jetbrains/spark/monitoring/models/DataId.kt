/*
 * Marker type for the keys of SparkDataManager's map of models.
 */
package com.jetbrains.spark.monitoring.models

interface DataId

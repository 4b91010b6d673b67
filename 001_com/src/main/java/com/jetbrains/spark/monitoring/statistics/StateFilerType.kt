package com.jetbrains.spark.monitoring.statistics

/**
 * The list whose status filter changed.
 */
enum class StateFilerType { Application }

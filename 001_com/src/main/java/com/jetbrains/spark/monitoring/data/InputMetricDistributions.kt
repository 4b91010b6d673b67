/*
 * Holds per-task distributions of bytes and records read; each array defaults to five zeros.
 */
package com.jetbrains.spark.monitoring.data

data class InputMetricDistributions(val bytesRead: Array<Double> = Array(5) { 0.0 },
                                    val recordsRead: Array<Double> = Array(5) { 0.0 })

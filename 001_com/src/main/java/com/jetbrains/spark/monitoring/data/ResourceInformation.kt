/*
 * Pairs a resource name with its address list, both empty by default.
 */
package com.jetbrains.spark.monitoring.data

data class ResourceInformation(val name: String = "", val addresses: List<String> = listOf())

/*
 * Enumerates SQL info states, each carrying display text through DisplayableStatus.
 */
package com.jetbrains.spark.monitoring.data

enum class SqlInfoStatus(override val text: String) : DisplayableStatus {
    COMPLETED("Completed"),
    RUNNING("Running"),
    FAILED("Failed")
}

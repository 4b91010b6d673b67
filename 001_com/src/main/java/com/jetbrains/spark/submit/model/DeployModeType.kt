/*
 * Lists the Spark deploy modes, each carrying its localized label text from SparkMessagesBundle.
 */
package com.jetbrains.spark.submit.model

import com.intellij.openapi.util.NlsContexts
import com.jetbrains.spark.submit.util.SparkMessagesBundle

enum class DeployModeType(@NlsContexts.Label val value: String) {
    CLIENT(SparkMessagesBundle.message("settings.deploymode.client")),
    CLUSTER(SparkMessagesBundle.message("settings.deploymode.cluster")),
}

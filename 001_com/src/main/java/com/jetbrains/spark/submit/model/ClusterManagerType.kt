package com.jetbrains.spark.submit.model

import com.intellij.openapi.util.NlsContexts
import com.jetbrains.spark.submit.util.SparkMessagesBundle

/**
 * The cluster manager a job is submitted to; value holds a localized label. YARN and NOMAD set the master themselves,
 * the others take the master URL of the configuration.
 */
enum class ClusterManagerType(@NlsContexts.Label val value: String) {
  LOCAL(SparkMessagesBundle.message("settings.clustermanager.local")),
  STANDALONE(SparkMessagesBundle.message("settings.clustermanager.standalone")),
  YARN(SparkMessagesBundle.message("settings.clustermanager.yarn")),
  KUBERNETES(SparkMessagesBundle.message("settings.clustermanager.kubernetes")),
  MESOS(SparkMessagesBundle.message("settings.clustermanager.mesos")),
  NOMAD(SparkMessagesBundle.message("settings.clustermanager.nomad")),
}

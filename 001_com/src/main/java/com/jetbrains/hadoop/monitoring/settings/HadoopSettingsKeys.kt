/*
 * Declares three ModificationKey singletons, named for proxy type, proxy enablement and Spark
 * monitoring.
 */
package com.jetbrains.hadoop.monitoring.settings

import com.jetbrains.bigdatatools.common.settings.ModificationKey

object HadoopSettingsKeys {
  val PROXY_TYPE_KEY = ModificationKey("")

  val PROXY_ENABLE_TYPE_KEY = ModificationKey("")

  val SPARK_MONITORING_TYPE_KEY = ModificationKey("")

}

/*
 * Mutable state: selected job, plus filters and limits (default 100) for jars and jobs.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.config

class FlinkConfig() {
  var selectedJob: String? = null
  var jarFilter: String? = null
  var jarLimit: Int? = 100
  var jobFilter: String? = null
  var jobLimit: Int? = 100
}

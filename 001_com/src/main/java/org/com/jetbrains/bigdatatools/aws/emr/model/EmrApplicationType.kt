/*
 * Lists the seven kinds of EMR application this model distinguishes.
 */
package org.com.jetbrains.bigdatatools.aws.emr.model

enum class EmrApplicationType {
  ZEPPELIN, SPARK_HISTORY_MONITORING, HADOOP_MONITORING, HDFS, WEB, HIVE_METASTORE, FLINK
}

/*
 * Lists the storage and service kinds that connection usage statistics report as a connection's
 * type.
 */
package com.jetbrains.bigdatatools.common.rfs.statistics

enum class DriverType {
  LOCAL,
  SFTP,
  HDFS,
  S3,
  MINIO,
  LINODE,
  DIGITAL_SPACES_OCEAN,
  YANDEX_STORAGE,
  ALIBABA_OSS,
  TENCENT_COS,
  AZURE,
  GOOGLE_CLOUD_STORAGE,
  ZEPPELIN,
  HIVE_METASTORE,
  GLUE,
  EMR,
  DATABRICKS,
  SPARK_MONITORING,
  HADOOP_MONITORING,
  FLINK,
  KAFKA,
  TEST
}

package com.jetbrains.spark.submit.model

import com.intellij.icons.AllIcons
import com.jetbrains.spark.submit.util.SparkMessagesBundle
import javax.swing.Icon

/**
 * Where a path of a Spark submit configuration lives; scheme is the prefix its text form carries. CUSTOM and WEB have
 * none: CUSTOM is typed text, WEB picks one of WEB_TYPES.
 */
enum class FileType(val scheme: String, val title: String, val icon: Icon?) {
  CUSTOM("", SparkMessagesBundle.message("file.type.custom"), null),
  ARTIFACT("artifact://", SparkMessagesBundle.message("file.type.artifact"), null),
  FILE("file://", SparkMessagesBundle.message("file.type.file"), AllIcons.Nodes.Folder),
  UPLOAD("upload://", SparkMessagesBundle.message("file.type.upload"), AllIcons.Actions.Upload),
  SERVER("server://", SparkMessagesBundle.message("file.type.server"), AllIcons.Nodes.Folder),
  WEB("", SparkMessagesBundle.message("file.type.web"), AllIcons.General.Web),
  HDFS("hdfs://", "HDFS", null),
  HTTP("http://", "HTTP", null),
  HTTPS("https://", "HTTPS", null),
  S3("s3://", SparkMessagesBundle.message("file.type.s3"), null),
  GCS("gs://", SparkMessagesBundle.message("file.type.gcs"), null);

  companion object {
    /** Types whose paths are URLs that Spark reads itself. */
    val WEB_TYPES = listOf(HDFS, HTTP, HTTPS, S3, GCS)

    /** Every type with a scheme. */
    val ALL = values().filter { it.scheme.isNotEmpty() }
  }
}

/*
 * Pairs each task kind with a readable label held in value.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class JobTaskType(val value: String) {
  NOTEBOOK("Notebook"),
  JAR("JAR"),
  SPARK_SUBMIT("Spark Submit"),
  PYTHON("Python")
}

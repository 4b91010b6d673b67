/*
 * Four job task kinds, each paired with a readable label string.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.dialog

enum class JobTaskType(val value: String) {
  PYTHON("Python"),
  NOTEBOOK("Notebook"),
  SPARK_SUBMIT("Spark Submit"),
  JAR("JAR")
}

package com.intellij.bigdatatools.zeppelin.ztools.utils

import com.intellij.bigdatatools.zeppelin.dependency.collector.builtin.Repository
import com.intellij.bigdatatools.zeppelin.models.interpreter.ZepDependency

@Suppress("ObjectPropertyName")
object Ztools {
  const val version = "0.0.13"
  const val group = "org.jetbrains.ztools"
  const val id = "ztools-spark-all"

  val repo = Repository("Jetbrains", "https://packages.jetbrains.team/maven/p/bdt/bigdatatools")

  val deps = listOf(ZepDependency("$group:$id:$version"))

  const val ZTOOLS_CELL_HEADER = """// It is generated code for integration with Big Data Tools plugin
// Please DO NOT edit it.
import org.jetbrains.ztools.spark.Tools

Tools.init(${"$"}intp, 3, true)
"""

  const val REMOVED_OUTPUT_SUFFIX = """
import org.jetbrains.ztools.spark.Tools
"""

  const val OUTPUT_SPLIT = "----"
}

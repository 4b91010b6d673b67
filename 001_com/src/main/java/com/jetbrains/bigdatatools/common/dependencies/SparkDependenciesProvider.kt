package com.jetbrains.bigdatatools.common.dependencies

/**
 * The Maven libraries of a Spark distribution that code running on it compiles against.
 */
object SparkDependenciesProvider {
  data class MavenLib(val coord: String, val excludes: List<String> = emptyList())

  private val sparkModules = listOf("spark-core", "spark-sql", "spark-mllib", "spark-streaming")

  /** For example Spark "3.3.0" and Scala "2.12" or "2.12.15" give "org.apache.spark:spark-core_2.12:3.3.0" and the others. */
  fun sparkMavenLibsFor(sparkVersion: String, scalaVersion: String): List<MavenLib> {
    val scalaBinaryVersion = scalaVersion.split(".").take(2).joinToString(".")
    return sparkModules.map { MavenLib("org.apache.spark:${it}_$scalaBinaryVersion:$sparkVersion") }
  }
}

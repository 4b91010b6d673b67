/*
 * Turns a runtime's display name into Maven libraries. It takes the text after "(includes ",
 * splits it on commas and reads the Scala and Apache Spark entries. SparkDependenciesProvider then
 * maps that version pair to coordinates and exclusions.
 */
package com.jetbrains.bigdatatools.databricks.dependencies

import com.jetbrains.bigdatatools.common.dependencies.SparkDependenciesProvider
import com.jetbrains.bigdatatools.databricks.model.Library
import com.jetbrains.bigdatatools.databricks.model.MavenLibrary
import com.jetbrains.bigdatatools.databricks.model.SparkVersion

object DbRuntimeDependenciesProvider {
  fun getRuntimeLibraries(runtime: SparkVersion): List<Library> {
    // For example, "R (includes Apache Spark 3.0.1, Scala 2.12)" becomes "Apache Spark 3.0.1,
    // Scala 2.12". If "(includes " is absent, the whole trimmed name is kept.
    val infoString = runtime.name.trim().removeSuffix(")").replace(Regex("^.*\\(includes "), "").trim()
    val params = infoString.split(",").map { it.trim() }
    // A missing Scala or Spark entry throws IllegalStateException instead of returning an empty
    // list.
    val scalaVersion = params.firstOrNull { it.startsWith("Scala ") }?.removePrefix("Scala ") ?: throw IllegalStateException("Cannot parse Scala version from $infoString")
    val sparkVersion = params.firstOrNull { it.startsWith("Apache Spark ") }?.removePrefix("Apache Spark ") ?: throw IllegalStateException("Cannot parse Spark version from $infoString")

    return SparkDependenciesProvider.sparkMavenLibsFor(sparkVersion, scalaVersion).map {
      Library(maven = MavenLibrary(coordinates = it.coord, exclusions = it.excludes))
    }
  }
}

/*
 * Pairs a package path with a repo string, with no defaults or JSON key names.
 */
package com.jetbrains.bigdatatools.databricks.model

data class PackageRepo(
  val packagePath: String,
  val repo: String
)

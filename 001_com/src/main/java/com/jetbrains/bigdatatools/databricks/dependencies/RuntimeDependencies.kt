/*
 * Pairs the Maven and PyPI library lists that a runtime needs as two read-only lists.
 */
package com.jetbrains.bigdatatools.databricks.dependencies

import com.jetbrains.bigdatatools.databricks.model.MavenLibrary
import com.jetbrains.bigdatatools.databricks.model.PythonPyPiLibrary

data class RuntimeDependencies(val mavenDeps: List<MavenLibrary>, val pyDeps: List<PythonPyPiLibrary>)

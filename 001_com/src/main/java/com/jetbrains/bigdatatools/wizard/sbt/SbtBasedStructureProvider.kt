/*
 * Supplies the sbt build files for a new Spark project: build.sbt goes to the project root and
 * build.properties into its project/ subfolder, where sbt reads it.
 */
package com.jetbrains.bigdatatools.wizard.sbt

import com.jetbrains.bigdatatools.wizard.BuildSystemBasedStructureProvider
import java.io.File

class SbtBasedStructureProvider(projectDir: File, errorHandler: (Exception) -> Unit) : BuildSystemBasedStructureProvider(projectDir,
                                                                                                                     errorHandler) {
  override val buildFiles = mapOf("sbt/build.sbt" to "build.sbt", "sbt/build.properties" to "project/build.properties")
}

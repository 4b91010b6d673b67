/*
 * Supplies the Maven build file for a new Spark project: the /wizard/spark/maven/pom.xml template
 * becomes pom.xml in the project root, beside the shared sample class.
 */
package com.jetbrains.bigdatatools.wizard.maven

import com.jetbrains.bigdatatools.wizard.BuildSystemBasedStructureProvider
import java.io.File

class MavenBasedStructureProvider(projectDir: File, errorHandler: (Exception) -> Unit) : BuildSystemBasedStructureProvider(projectDir,
                                                                                                                       errorHandler) {
  override val buildFiles = mapOf("maven/pom.xml" to "pom.xml")
}

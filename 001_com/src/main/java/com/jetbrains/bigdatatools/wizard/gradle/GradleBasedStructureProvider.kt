/*
 * Supplies the Gradle build files for a new Spark project: the build.gradle and settings.gradle
 * templates under /wizard/spark/gradle/ are written to the project root, next to the shared sample
 * class.
 */
package com.jetbrains.bigdatatools.wizard.gradle

import com.jetbrains.bigdatatools.wizard.BuildSystemBasedStructureProvider
import java.io.File

class GradleBasedStructureProvider(projectDir: File, errorHandler: (Exception) -> Unit) : BuildSystemBasedStructureProvider(projectDir,
                                                                                                                        errorHandler) {
  override val buildFiles = mapOf("gradle/build.gradle" to "build.gradle", "gradle/settings.gradle" to "settings.gradle")
}

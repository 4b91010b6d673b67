/*
 * Supplies the Gradle choice for the build-system abstraction: a structure provider for a project
 * directory, plus a display name and icon.
 */
package com.jetbrains.bigdatatools.wizard.gradle

import com.jetbrains.bigdatatools.wizard.BuildSystemBasedStructureProvider
import com.jetbrains.bigdatatools.wizard.BuildSystemBasedStructureProviderFactory
import icons.GradleIcons
import java.io.File
import javax.swing.Icon

class GradleBasedStructureProviderFactory: BuildSystemBasedStructureProviderFactory {
  /**
   * Builds a fresh provider on every call and passes the caller's error handler through unchanged.
   */
  override fun createProvider(projectDir: File, errorHandler: (Exception) -> Unit): BuildSystemBasedStructureProvider{
    return GradleBasedStructureProvider(projectDir, errorHandler)
  }
  override fun presentableName(): String = "Gradle"

  override fun icon(): Icon = GradleIcons.Gradle
}

/*
 * Supplies the Maven choice for the build-system abstraction: a structure provider for a project
 * directory, plus a display name and icon.
 */
package com.jetbrains.bigdatatools.wizard.maven

import com.jetbrains.bigdatatools.wizard.BuildSystemBasedStructureProvider
import com.jetbrains.bigdatatools.wizard.BuildSystemBasedStructureProviderFactory
import icons.MavenIcons
import java.io.File
import javax.swing.Icon

class MavenStructureProviderFactory: BuildSystemBasedStructureProviderFactory {
  /**
   * Each call returns a new provider bound to this directory, with the error handler passed
   * through as given.
   */
  override fun createProvider(projectDir: File,  errorHandler: (Exception) -> Unit): BuildSystemBasedStructureProvider{
    return MavenBasedStructureProvider(projectDir, errorHandler)
  }
  override fun presentableName(): String = "Maven"

  override fun icon(): Icon = MavenIcons.MavenProject
}

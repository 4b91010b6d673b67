/*
 * Supplies the SBT choice for the build-system abstraction: a structure provider for a project
 * directory, plus a display name and an icon from the Scala plugin.
 */
package com.jetbrains.bigdatatools.wizard.sbt

import com.jetbrains.bigdatatools.wizard.BuildSystemBasedStructureProvider
import com.jetbrains.bigdatatools.wizard.BuildSystemBasedStructureProviderFactory
import java.io.File
import javax.swing.Icon
import org.jetbrains.plugins.scala.icons.Icons

class SbtBasedStructureProviderFactory: BuildSystemBasedStructureProviderFactory {
  /**
   * Builds a fresh provider on every call and passes the caller's error handler through unchanged.
   */
  override fun createProvider(projectDir: File, errorHandler: (Exception) -> Unit): BuildSystemBasedStructureProvider{
    return SbtBasedStructureProvider(projectDir, errorHandler)
  }
  override fun presentableName(): String = "SBT"

  override fun icon(): Icon = Icons.SBT
}

package com.jetbrains.bigdatatools.wizard

import com.intellij.openapi.extensions.ExtensionPointName
import java.io.File

/**
 * A build system a project template can be created with (registered as buildSystemStructureProviderFactory); it pairs
 * with the template whose label it names.
 */
interface BuildSystemBasedStructureProviderFactory : ItemWithIcon {
  fun createProvider(projectDir: File, errorHandler: (Exception) -> Unit): BuildSystemBasedStructureProvider

  fun label(): String = SparkProjectTemplateFactory.LABEL

  companion object {
    private val EP_NAME = ExtensionPointName.create<BuildSystemBasedStructureProviderFactory>(
      "com.intellij.bigdatatools.buildSystemStructureProviderFactory")

    fun getAll(): List<BuildSystemBasedStructureProviderFactory> = EP_NAME.extensionList
  }
}

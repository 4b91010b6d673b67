package com.jetbrains.bigdatatools.wizard

import com.intellij.openapi.extensions.ExtensionPointName

/** A kind of project the wizard creates (registered as frameworkTemplateFactory), with the build systems it offers. */
interface BdtFrameworkTemplateFactory : ItemWithIcon {
  fun label(): String

  fun createBuildSystemFactories(): List<BuildSystemBasedStructureProviderFactory>

  companion object {
    private val EP_NAME = ExtensionPointName.create<BdtFrameworkTemplateFactory>("com.intellij.bigdatatools.frameworkTemplateFactory")

    fun getAll(): List<BdtFrameworkTemplateFactory> = EP_NAME.extensionList
  }
}

/*
 * Describes the Spark project template for the wizard: it supplies a localized name and an icon,
 * and it picks the build-system factories that share its label.
 */
package com.jetbrains.bigdatatools.wizard

import com.jetbrains.bigdatatools.util.WizardMessageBundle

import icons.BigdatatoolsSparkMonitoringIcons

import javax.swing.Icon

class SparkProjectTemplateFactory : BdtFrameworkTemplateFactory {
  override fun label() = LABEL

  override fun presentableName(): String = WizardMessageBundle.message("bdide.spark.project.template.name")
  override fun icon(): Icon = BigdatatoolsSparkMonitoringIcons.Spark

  override fun createBuildSystemFactories(): List<BuildSystemBasedStructureProviderFactory> {
    // Keeps only the factories from getAll() whose label equals "Spark", so it returns an empty
    // list when none match.
    return BuildSystemBasedStructureProviderFactory.getAll().filter { it.label() == label() }
  }

  companion object {
    const val LABEL = "Spark"
  }
}

/*
 * Spark entry in the project wizard: its name and description come from the Wizard message bundle,
 * and module creation goes to BuildSystemModuleBuilderWrapper.
 */
package com.jetbrains.bigdatatools.wizard

import com.intellij.ide.util.projectWizard.AbstractModuleBuilder
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.bigdatatools.util.WizardMessageBundle
import com.jetbrains.spark.monitoring.icons.Icons
import javax.swing.Icon

class SparkProjectTemplate : BdIdeProjectTemplate {

  override fun getName(): String = WizardMessageBundle.message("bdide.spark.project.template.name")

  override fun getDescription(): String = WizardMessageBundle.message("bdide.spark.project.template.description")

  override fun getIcon(): Icon = Icons.SPARK_ICON

  override fun createModuleBuilder(): AbstractModuleBuilder = BuildSystemModuleBuilderWrapper()

  /**
   * Returning null means the settings always pass validation.
   */
  override fun validateSettings(): ValidationInfo? = null
}

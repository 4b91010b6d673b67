/*
 * Adds a "Big Data" group to the project wizard with the plugin icon scaled to 0.45. The Spark
 * template is offered only when BuildSystemBasedStructureProviderFactory.getAll() returns at least
 * one factory.
 */
package com.jetbrains.bigdatatools.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.platform.ProjectTemplate
import com.intellij.platform.ProjectTemplatesFactory
import com.intellij.ui.LayeredIcon
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import javax.swing.Icon

class BdtProjectTemplateFactory : ProjectTemplatesFactory() {
  override fun getGroups(): Array<String> = arrayOf("Big Data")

  override fun getGroupIcon(group: String?): Icon = myIcon

  override fun createTemplates(group: String?, context: WizardContext?): Array<ProjectTemplate> {
    val isBdtActive = BuildSystemBasedStructureProviderFactory.getAll().isNotEmpty()
    // With no factories, the group gets an empty template array.
    return if (isBdtActive) arrayOf(SparkProjectTemplate()) else emptyArray()
  }

  companion object {
    private val myIcon: Icon = LayeredIcon(RfsIcons.BDT_ICON).scale(0.45f)
  }
}

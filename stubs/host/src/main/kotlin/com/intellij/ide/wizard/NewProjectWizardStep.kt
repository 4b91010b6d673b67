// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel

/** A step of the New Project wizard: it adds its rows to the wizard's panel and sets up the created project. */
interface NewProjectWizardStep {
  val context: WizardContext
  val propertyGraph: PropertyGraph

  fun setupUI(builder: Panel) {}

  fun setupProject(project: Project) {}
}

/** A step under another one, sharing its context and property graph. */
abstract class AbstractNewProjectWizardStep(parent: NewProjectWizardStep) : NewProjectWizardStep {
  override val context: WizardContext = parent.context
  override val propertyGraph: PropertyGraph = parent.propertyGraph
}

/*
 * Runs a new-project wizard step that collects a framework template, one of that template's build
 * systems, a Java SDK, and an artifact group id and version, then builds the project from those
 * choices. setupUI binds the template combo to templateProperty, and a listener on that property
 * refills the build-system combo, whose choice is bound to selectedBuildSystem. The JDK combo
 * updates both moduleJdk and the wizard context. setupProject then reads the bound values, creates
 * a provider for the project file directory, and, inside a modal progress task, copies the
 * template and links the result into the project.
 */
package com.jetbrains.bigdatatools.wizard

import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ui.configuration.JdkComboBox
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.jetbrains.bigdatatools.util.WizardMessageBundle
import java.io.File
import org.jetbrains.annotations.Nls

class BdtCreateFromTemplateProjectWizardStep(parent: NewProjectWizardStep) : AbstractNewProjectWizardStep(parent) {
  internal val groupIdProperty = propertyGraph.lazyProperty { "" }

  internal val versionProperty = propertyGraph.lazyProperty { "" }

  /**
   * Defaults to the first template; first() throws if getAll() returns an empty list.
   */
  private val templateProperty = propertyGraph.lazyProperty { BdtFrameworkTemplateFactory.getAll().first() }

  private var moduleJdk: Sdk? = null

  internal var selectedBuildSystem: BuildSystemBasedStructureProviderFactory? = null

  private var buildSystemComboBox: ComboBox<BuildSystemBasedStructureProviderFactory>? = null

  /**
   * Handed to every provider created in setupProject, so provider failures appear as error
   * notifications showing the exception's localized message.
   */
  private val errorHandler: (Exception) -> Unit = {
    Notifications.Bus.notify(Notification(BDIDE_PROJECT_WIZARD_NOTIFICATION_GROUP,
                                          WizardMessageBundle.message("bdide.project.wizard.error.title"),
                                          it.localizedMessage,
                                          NotificationType.ERROR))
  }

  init {
    // Refills the build-system list from the newly chosen template and preselects its first entry.
    // buildSystemComboBox stays null until setupUI has run, so changes made before then only
    // update the property.
    templateProperty.afterChange {
      buildSystemComboBox?.let { comboBox ->
        comboBox.model = CollectionComboBoxModel(templateProperty.get().createBuildSystemFactories())
      }
      buildSystemComboBox?.selectedIndex = 0
    }
  }

  override fun setupUI(builder: Panel) {
    with(builder) {
      row(WizardMessageBundle.message("bdt.wizard.template.label")) {
        comboBox(CollectionComboBoxModel(BdtFrameworkTemplateFactory.getAll()), renderer = ItemWithIconCellRenderer()).bindItem(
          templateProperty).align(AlignX.FILL).resizableColumn()
      }
      row(WizardMessageBundle.message("bdt.wizard.build.system.label")) {
        buildSystemComboBox = comboBox(
          CollectionComboBoxModel(templateProperty.get().createBuildSystemFactories()),
          renderer = ItemWithIconCellRenderer()).bindItem(
          ::selectedBuildSystem).align(AlignX.FILL).resizableColumn().component
        // Preselecting index 0 gives the step a build system even if the user never touches this
        // combo.
        buildSystemComboBox?.selectedIndex = 0
      }
      val project = context.project
      val model = ProjectSdksModel()
      model.reset(project)
      // Both filters accept only JavaSdk types, so only Java SDKs can be listed or added.
      val jdkComboBox = JdkComboBox(project, model, { it is JavaSdk }, null, { it is JavaSdk }, null)
      jdkComboBox.addActionListener {
        moduleJdk = jdkComboBox.selectedJdk
        // Also stored on the wizard context so the chosen JDK becomes the project JDK, not only
        // this step's copy.
        context.projectJdk = jdkComboBox.selectedJdk
      }
      row(WizardMessageBundle.message("bdt.wizard.sdk.label")) {
        cell(jdkComboBox).align(AlignX.FILL).resizableColumn()
      }
      panel {
        collapsibleGroup(WizardMessageBundle.message("border.title.artifact.coordinates")) {
          row(WizardMessageBundle.message("group.id")) {
            // Input validation checks the live field text, while apply validation checks the bound
            // property. An empty value is the only rejected case.
            textField().bindText(groupIdProperty).validationOnInput {
              validateGroupId(it.text)
            }.validationOnApply {
              validateGroupId(groupIdProperty.get())
            }.comment(
              WizardMessageBundle.message("text.name.artifact.group.usually.company.domain")).align(
              AlignX.FILL).resizableColumn()
          }
          row(WizardMessageBundle.message("version")) {
            textField().bindText(versionProperty).validationOnInput {
              validateVersion(it.text)
            }.validationOnApply {
              validateVersion(versionProperty.get())
            }
              .align(
                AlignX.FILL).resizableColumn()
          }
        }
      }
    }
  }

  override fun setupProject(project: Project) {
    // If no build system was bound, the step returns and creates nothing.
    val selectedBuildSystem = selectedBuildSystem ?: return
    val provider = selectedBuildSystem.createProvider(File(context.projectFileDirectory), errorHandler)

    val path = context.projectDirectory.toAbsolutePath()
    // This canonical form of the absolute project directory is the path later passed to
    // linkProject.
    val cePath = NioPathUtil.toCanonicalPath(path)
    val artGroupId = groupIdProperty.get()
    val name = context.projectName
    val artVersion = versionProperty.get()

    runProviderUnderProgress(provider,
                             WizardMessageBundle.message("bdide.project.wizard.importing.message"), project
    ) { pr, indicator ->
      provider.copyProjectTemplate(indicator, mapOf("groupid" to artGroupId, "artifactid" to name, "version" to artVersion))
      // pr is the same provider passed to runProviderUnderProgress. Linking runs after the copy so
      // the template files are already on disk when the project is linked.
      pr.linkProject(project, cePath, indicator)
    }
  }

  /**
   * The component is null, so the message is not attached to a specific field.
   */
  private fun validationError(@NlsContexts.DialogMessage message: String) = ValidationInfo(message, null)

  private fun validateGroupId(text: String?): ValidationInfo? {
    if (text.isNullOrEmpty()) return validationError(WizardMessageBundle.message("dialog.message.missing.group.id"))
    return null
  }

  private fun validateVersion(text: String?): ValidationInfo? {
    if (text.isNullOrEmpty()) return validationError(
      WizardMessageBundle.message("dialog.message.missing.version"))
    return null
  }

  private fun runProviderUnderProgress(selectedProvider: BuildSystemBasedStructureProvider,
                                       @Nls title: String,
                                       project: Project,
                                       action: (BuildSystemBasedStructureProvider, ProgressIndicator) -> Unit) {
    // A modal task created with canBeCancelled set to false, so the user cannot cancel the copy
    // and link steps once they have started.
    ProgressManager.getInstance().run(object : Task.Modal(project, title, false) {
      override fun run(indicator: ProgressIndicator) {
        action(selectedProvider, indicator)
      }
    })
  }

  companion object {
    private const val BDIDE_PROJECT_WIZARD_NOTIFICATION_GROUP = "BDIDE_PROJECT_WIZARD_NOTIFICATION_GROUP"
  }
}

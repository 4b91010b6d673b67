/*
 * Builds a new Java module whose contents come from the build-system provider the user picks in
 * the wizard. The settings step adds a provider combo, a JDK combo and a group/version panel.
 * createModule then creates the provider once, from the selected factory and the project base
 * path, and runs its pre-import stage. setupModule runs import before and post-import after the
 * standard module setup, each as a non-cancellable modal progress task. modifySettingsStep must
 * run before createModule, because createModule reads the lateinit artifactOptions. Provider
 * failures reach the user as error notifications.
 */
package com.jetbrains.bigdatatools.wizard

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.service.project.wizard.MavenizedStructureWizardStep
import com.intellij.openapi.externalSystem.util.ui.DataView
import com.intellij.openapi.module.ModifiableModuleModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleType
import com.intellij.openapi.module.StdModuleTypes
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModifiableRootModel
import com.intellij.openapi.roots.ui.configuration.JdkComboBox
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.jetbrains.bigdatatools.util.WizardMessageBundle
import icons.GradleIcons
import java.io.File
import javax.swing.JLabel
import javax.swing.ListCellRenderer
import javax.swing.SwingConstants

class BuildSystemModuleBuilderWrapper : ModuleBuilder() {

  companion object {
    private const val BDIDE_PROJECT_WIZARD_NOTIFICATION_GROUP = "BDIDE_PROJECT_WIZARD_NOTIFICATION_GROUP"
  }

  /**
   * Loaded once per builder instance; the combo below lists exactly these factories, each shown by
   * its presentable name and icon.
   */
  private val providersFactories = BuildSystemBasedStructureProviderFactory.getAll()

  private val buildSystemComboBox =
    ComboBox(CollectionComboBoxModel(providersFactories)).apply {
      renderer = ListCellRenderer<BuildSystemBasedStructureProviderFactory> { _, value, _, _, _ ->
        JLabel(value.presentableName(), value.icon(), SwingConstants.LEFT)
      }
    }

  /**
   * Set only by initProvider during createModule. setupModule's tasks read it too, so calling
   * setupModule without createModule would fail on an uninitialized lateinit.
   */
  private lateinit var selectedProvider: BuildSystemBasedStructureProvider
  private lateinit var artifactOptions : MavenizedStructureWizardStep<ProjectData>

  /**
   * Handed to the provider at creation and turns any exception it reports into an error balloon
   * showing the exception's localized message.
   */
  private val errorHandler = { e: Exception ->
    val notification = Notification(
      BDIDE_PROJECT_WIZARD_NOTIFICATION_GROUP,
      WizardMessageBundle.message("bdide.project.wizard.error.title"),
      e.localizedMessage,
      NotificationType.ERROR)
    Notifications.Bus.notify(notification)
  }

  override fun getModuleType(): ModuleType<*> = StdModuleTypes.JAVA

  override fun createModule(moduleModel: ModifiableModuleModel): Module {
    // The provider has to exist before any stage runs, since runProviderUnderProgress reads
    // selectedProvider.
    initProvider(moduleModel)

    // The artifact id comes from the module name, while group and version come from the artifact
    // options panel built in modifySettingsStep.
    runProviderUnderProgress(
      WizardMessageBundle.message("bdide.project.wizard.downloading.message"),
      moduleModel.project) { provider, progress ->
      provider.preImportProject(progress,
                                mapOf(
                                  "groupid" to artifactOptions.groupId,
                                  "artifactid" to name,
                                  "version" to artifactOptions.version,
                                  )
      )
    }

    return super.createModule(moduleModel)
  }

  override fun setupModule(module: Module?) {
    // Read once so that the import stage and the post-import stage both test the same path.
    val cePath = contentEntryPath

    if (module != null && cePath != null) {
      // Import runs before super.setupModule, which goes on to call setupRootModel. Post-import
      // runs only after that setup has finished.
      runProviderUnderProgress(WizardMessageBundle.message("bdide.project.wizard.importing.message"),
                               module.project) { pr, ind ->
        pr.importProject(module, cePath, ind)
      }
    }

    super.setupModule(module)

    if (module != null && cePath != null) {
      runProviderUnderProgress(WizardMessageBundle.message("bdide.project.wizard.finishing.message"),
                               module.project) { pr, ind ->
        pr.postImportProject(module, cePath, ind)
      }
    }
  }

  /**
   * Add content root if module doesn't have any.
   */
  override fun setupRootModel(modifiableRootModel: ModifiableRootModel) {
    super.setupRootModel(modifiableRootModel)
    // A root is added only when the model has none. If the path cannot be found on disk even after
    // a refresh, the model is left without a content entry.
    if (modifiableRootModel.contentEntries.isEmpty() && contentEntryPath != null) {
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(File(contentEntryPath!!))?.let {
        modifiableRootModel.addContentEntry(it)
      }
    }
  }

  override fun modifySettingsStep(settingsStep: SettingsStep): ModuleWizardStep? {
    settingsStep.addSettingsField(WizardMessageBundle.message("bdide.project.wizard.build.system.name.label"), buildSystemComboBox)


    val context = settingsStep.context

    val project = context.project

    val sdkModel = ProjectSdksModel()
    sdkModel.reset(project)
    // Both filters accept only JavaSdk entries, so only Java SDKs can be listed and selected.
    val jdkCombo = JdkComboBox(project, sdkModel, Condition { it is JavaSdk }, null, Condition { it is JavaSdk }, null)
    // A selection sets the module JDK and the wizard context's project JDK together.
    jdkCombo.addActionListener {
      moduleJdk = jdkCombo.selectedJdk
      context.setProjectJdk(jdkCombo.selectedJdk)
    }
    settingsStep.addSettingsField(WizardMessageBundle.message("bdide.project.wizard.jdk.label"), jdkCombo)

    // The anonymous step is used only for its UI panel: updateProjectData does nothing, there are
    // no parents, and the view simply wraps the data it is given.
    artifactOptions = object : MavenizedStructureWizardStep<ProjectData>(context) {
      override fun updateProjectData() {}
      override fun createView(data: ProjectData): DataView<ProjectData> {
        return object : DataView<ProjectData>() {
          val location = data.linkedExternalProjectPath
          val icon = GradleIcons.GradleFile
          val presentationName = data.externalName
          val groupId = data.group ?: ""
          val version = data.version ?: ""

          override fun getData() = data
        }
      }

      override fun findAllParents() = listOf<ProjectData>()
    }

    // strip unused rows from the artifact options panel
    artifactOptions.component.remove(9)
    // Together with the call above, removals run from the highest index to the lowest, so each
    // removal leaves the lower indices still pointing at their original rows.
    artifactOptions.component.remove(8)
    artifactOptions.component.remove(7)
    artifactOptions.component.remove(3)
    artifactOptions.component.remove(2)
    artifactOptions.component.remove(1)
    artifactOptions.component.remove(0)
    settingsStep.addSettingsComponent(artifactOptions.component)

    return super.modifySettingsStep(settingsStep)
  }

  private fun runProviderUnderProgress(title: String,
                                       project: Project,
                                       action: (BuildSystemBasedStructureProvider, ProgressIndicator) -> Unit) {
    // The third argument makes the task non-cancellable, so every stage runs to completion inside
    // the modal progress dialog.
    ProgressManager.getInstance().run(object : Task.Modal(project, title, false) {
      override fun run(indicator: ProgressIndicator) {
        action(selectedProvider, indicator)
      }
    })
  }

  /**
   * The cast cannot fail on a non-null selection, because the combo model holds only the factories
   * from providersFactories.
   */
  private fun selectedFactory() = buildSystemComboBox.selectedItem as BuildSystemBasedStructureProviderFactory

  private fun initProvider(moduleModel: ModifiableModuleModel) {
    // A provider is created only once per builder. Changing the combo after that has no effect on
    // the stages that follow.
    if (!::selectedProvider.isInitialized) {
      // A project without a base path stops module creation with a RuntimeException before any
      // provider is created.
      val projectPath = moduleModel.project.basePath ?: throw RuntimeException("Default project")
      selectedProvider =
        selectedFactory().createProvider(File(projectPath), errorHandler)
    }
  }
}

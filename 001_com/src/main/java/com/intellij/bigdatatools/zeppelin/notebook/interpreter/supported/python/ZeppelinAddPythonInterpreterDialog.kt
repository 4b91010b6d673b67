/*
 * Shows a modal dialog where the user picks a Python SDK for a Zeppelin module and views that
 * SDK's installed packages. On OK, the dialog attaches the SDK through the dependency resolver and
 * can also install PySpark stubs. createCenterPanel builds the UI and hooks up two listeners. The
 * first, an SdkModel listener on the project structure model, moves newly created SDKs into the
 * JDK table. The second, a JDK table subscription, reacts to that addition by rebuilding the combo
 * box with the new Python SDK selected and refreshing the packages panel.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkModel
import com.intellij.openapi.roots.ui.configuration.ProjectStructureConfigurable
import com.intellij.openapi.roots.ui.configuration.SdkPopupFactory
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Condition
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.IconUtil
import com.intellij.webcore.packaging.PackagesNotificationPanel
import com.jetbrains.python.packaging.PyPackageManagers
import com.jetbrains.python.sdk.PreferredSdkComparator
import com.jetbrains.python.sdk.PySdkListCellRenderer
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.PythonSdkUtil
import java.awt.Dimension
import java.awt.Point
import java.util.Collections
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The dialog is modal to the module's project; the resolver supplies facet setup, availability
 * checks and quick-configure support.
 */
class ZeppelinAddPythonInterpreterDialog(private val zeppelinModule: Module,
                                         private val dependencyResolver: ZeppelinPythonDependencyResolver) :
  DialogWrapper(zeppelinModule.project, true, IdeModalityType.PROJECT) {
  /**
   * Both fields are assigned in createCenterPanel, which runs during init(), so doOKAction can
   * read them only after the dialog has been built.
   */
  private lateinit var sdkComboBox: ComboBox<Sdk>
  private lateinit var installStubsCheckBox: JCheckBox

  // Registers SDKs created through the popup in the global JDK table
  private val listener: SdkModel.Listener = object : SdkModel.Listener {
    override fun sdkAdded(sdk: Sdk) {
      // addJdk changes the global JDK table and so runs inside a write action on the UI thread;
      // the resulting jdkAdded event reaches sdkListener in createCenterPanel.
      ApplicationManager.getApplication().invokeLater {
        ApplicationManager.getApplication().runWriteAction {
          ProjectJdkTable.getInstance().addJdk(sdk)
        }
      }
    }
  }

  init {
    title = ZepMessagesBundle.message("zeppelin.dependencies.panel.title")
    // init() builds the content by calling createCenterPanel, so the title is set before it and
    // the lateinit fields exist only after it.
    init()
  }

  override fun doCancelAction() {
    super.doCancelAction()
    // Removes the listener added in createCenterPanel so the shared project structure model does
    // not keep referring to this closed dialog.
    ProjectStructureConfigurable.getInstance(zeppelinModule.project).projectJdksModel.removeListener(listener)
  }

  override fun doOKAction() {
    // The dialog closes first; the facet and stub work below runs after that.
    super.doOKAction()
    ProjectStructureConfigurable.getInstance(zeppelinModule.project).projectJdksModel.removeListener(listener)

    // With no Python SDKs the selection is null, and the method returns without adding a facet or
    // installing stubs.
    val sdk = sdkComboBox.selectedItem as? Sdk ?: return
    dependencyResolver.findOrAddFacet(sdk)
    if (installStubsCheckBox.isSelected) {
      ZeppelinPythonDependencyResolver.installPySparkStubs(zeppelinModule.project, sdk)
    }
  }

  override fun createCenterPanel(): JComponent {
    val project = zeppelinModule.project
    // Paired with the removals in doCancelAction and doOKAction.
    ProjectStructureConfigurable.getInstance(project).projectJdksModel.addListener(listener)

    sdkComboBox = ComboBox<Sdk>()
    sdkComboBox.model = createSdkComboBoxModel(null)
    sdkComboBox.renderer = PySdkListCellRenderer()
    // This is the first SDK after sorting, or null when there are no Python SDKs.
    val currentSdk = sdkComboBox.selectedItem as? Sdk
    installStubsCheckBox = JCheckBox(ZepMessagesBundle.message("zeppelin.install.pyspark.stubs.checkbox"))

    val packagesNotificationPanel = PackagesNotificationPanel()
    val installedPackagesPanel = ZeppelinPyInstalledPackagesPanel(project, packagesNotificationPanel)
    installedPackagesPanel.border = BorderFactory.createEmptyBorder(4, 0, 0, 0)
    installedPackagesPanel.preferredSize = Dimension(JBUIScale.scale(300), JBUIScale.scale(400))
    // On each package table change, the pyspark-stubs lookup runs on a pooled thread. The result
    // is applied on the UI thread under the checkbox's modality state, so it runs while this modal
    // dialog is still open.
    installedPackagesPanel.addPackageTableListener {
      ApplicationManager.getApplication().executeOnPooledThread {
        val stubsInstalled = installedPackagesPanel.isPackageInstalled("pyspark-stubs")
        ApplicationManager.getApplication().invokeLater({
          // Once the stubs are installed, the box is cleared and locked, so doOKAction skips
          // installPySparkStubs.
          if (stubsInstalled) {
            installStubsCheckBox.isSelected = false
            installStubsCheckBox.isEnabled = false
          }
          else {
            installStubsCheckBox.isEnabled = true
          }
        }, ModalityState.stateForComponent(installStubsCheckBox))
      }

    }
    updatePackagesPanel(installedPackagesPanel, project, currentSdk)

    val toolbarPanel = JPanel()
    toolbarPanel.layout = BoxLayout(toolbarPanel, BoxLayout.X_AXIS)
    addActionButton(toolbarPanel, AddInterpreterAction())
    // A quick-configure button appears only when the resolver reports that the matching Python
    // version is available.
    if (dependencyResolver.isPython2Available())
      addActionButton(toolbarPanel, QuickConfigurePython2())
    if (dependencyResolver.isPython3Available())
      addActionButton(toolbarPanel, QuickConfigurePython3())

    val upperPanel = panel {
      row(ZepMessagesBundle.message("zeppelin.dependencies.panel.interpreter.label")) {
        cell(sdkComboBox)
          .align(Align.FILL)
          .resizableColumn()

        cell(toolbarPanel)
      }
      row {
        cell(installStubsCheckBox)
      }
      row {
        cell(installedPackagesPanel).align(Align.FILL).resizableColumn()
      }.resizableRow()

      row {
        cell(packagesNotificationPanel.getComponent()).align(AlignX.FILL).resizableColumn()
      }
    }

    sdkComboBox.addActionListener {
      val selectedSdk = sdkComboBox.selectedItem as Sdk
      updatePackagesPanel(installedPackagesPanel, project, selectedSdk)
    }

    val sdkListener = object : ProjectJdkTable.Listener {
      override fun jdkAdded(jdk: Sdk) {
        // Other SDK types, such as JDKs, leave the combo box and panel unchanged.
        if (jdk.sdkType !is PythonSdkType)
          return
        // Rebuilds the list so it includes the new SDK and preselects it, then points the packages
        // panel at that SDK.
        sdkComboBox.model = createSdkComboBoxModel(jdk)
        updatePackagesPanel(installedPackagesPanel, project, jdk)
      }

      override fun jdkRemoved(jdk: Sdk) {
      }

      override fun jdkNameChanged(jdk: Sdk, previousName: String) {
      }
    }

    // The connection belongs to the dialog's disposable, so the subscription ends when the dialog
    // is disposed.
    val connection = project.messageBus.connect(myDisposable)
    connection.subscribe(ProjectJdkTable.JDK_TABLE_TOPIC, sdkListener)
    upperPanel.revalidate()
    return upperPanel
  }

  /**
   * Sorts all Python SDKs with PreferredSdkComparator and selects defaultSelected if it is given,
   * otherwise the first SDK. For example, with sorted SDKs [A, B] and a null argument, A is
   * selected; with an empty list, the selection is null.
   */
  private fun createSdkComboBoxModel(defaultSelected: Sdk?): CollectionComboBoxModel<Sdk> {
    val sdks = PythonSdkUtil.getAllSdks()
    Collections.sort(sdks, PreferredSdkComparator())
    val selectedSdk = defaultSelected ?: sdks.firstOrNull()
    return CollectionComboBoxModel(sdks, selectedSdk)
  }

  /**
   * A null SDK gives a null management service, and both the packages and notifications are
   * updated with null.
   */
  private fun updatePackagesPanel(installedPackagesPanel: ZeppelinPyInstalledPackagesPanel, project: Project, forSdk: Sdk?) {
    val packagesService = if (forSdk == null) {
      null
    }
    else {
      PyPackageManagers.getInstance().getManagementService(project, forSdk)
    }
    installedPackagesPanel.updatePackages(packagesService)
    installedPackagesPanel.updateNotifications(forSdk)
  }

  private fun addActionButton(toolbarPanel: JPanel,
                              action: AnAction) {
    // The string is the action place for the button, and the zero Dimension sets its minimum size.
    val acb = ActionButton(action, null, "ZeppelinAddPythonInterpreterDialog", Dimension(0, 0))
    toolbarPanel.add(acb)
  }

  private inner class QuickConfigurePython2 : AnAction(ZepMessagesBundle.message("zeppelin.dependencies.panel.quick.install.python2"),
                                                       null,
                                                       IconUtil.addText(IconUtil.getAddIcon(), "Py2")) {
    /**
     * The resolver does the configuration work.
     */
    override fun actionPerformed(e: AnActionEvent) {
      dependencyResolver.addPython2Support()
    }
  }

  private inner class QuickConfigurePython3 : AnAction(ZepMessagesBundle.message("zeppelin.dependencies.panel.quick.install.python3"),
                                                       null,
                                                       IconUtil.addText(IconUtil.getAddIcon(),
                                                                        "Py3")) {
    /**
     * The resolver does the configuration work.
     */
    override fun actionPerformed(e: AnActionEvent) {
      dependencyResolver.addPython3Support()
    }

  }

  private inner class AddInterpreterAction : AnAction(ZepMessagesBundle.message("zeppelin.dependencies.panel.add.new.interpreter"),
                                                      null,
                                                      IconUtil.getAddIcon()) {
    /**
     * Uses the active keymap's shortcuts for the NewElement action, when a KeymapManager instance
     * exists.
     */
    init {
      val keymap = KeymapManager.getInstance()
      if (keymap != null) {
        setShortcutSet(CustomShortcutSet(*keymap.activeKeymap.getShortcuts("NewElement")))
      }
    }

    override fun actionPerformed(e: AnActionEvent) {
      val project = zeppelinModule.project
      // The type filter keeps only the Python SDK type, and the SDK filter rejects every existing
      // SDK. The popup works on the project structure model, so an SDK created here fires the
      // listener above.
      val popup = SdkPopupFactory.newBuilder().withProject(project).withProjectSdksModel(
        ProjectStructureConfigurable.getInstance(project).projectJdksModel)
        .withSdkTypeFilter(Condition { sdkType -> sdkType == PythonSdkType.getInstance() }).withSdkFilter(
        Condition { false }).buildPopup()
      // The popup is anchored at the combo box's bottom-right corner.
      popup.show(RelativePoint(sdkComboBox, Point(sdkComboBox.width, sdkComboBox.height)))
    }
  }
}

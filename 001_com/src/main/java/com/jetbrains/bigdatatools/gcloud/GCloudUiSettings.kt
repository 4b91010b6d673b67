/*
 * Builds the settings UI for a Google Cloud connection: an auth-type combo, a credential-file
 * chooser, an account status row and a project combo with a reload button, each bound to a
 * GCloudData instance through field objects. Selecting an auth type calls updateState, which shows
 * or hides parts of the UI. For ACCOUNT it shows a loading status and queues work on a
 * single-thread pool that reads the auth status and then lists projects. Project listing toggles
 * projectSelectionAvailable and the reload icon on the Swing thread before and after the remote
 * call. createUi places the components into a caller's panel.
 */
package com.jetbrains.bigdatatools.gcloud

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.connection.AuthStatusInfo
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.common.settings.fields.NullableComboBoxField
import com.jetbrains.bigdatatools.common.ui.row
import com.jetbrains.bigdatatools.common.ui.wideRow
import com.jetbrains.bigdatatools.common.ui.SimpleDumbAwareAction
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeNotOnEdt
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwing
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwingModalTaskWithCancelableBackground
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthManager
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthType
import com.jetbrains.bigdatatools.gcloud.connection.GCloudData
import com.jetbrains.bigdatatools.gcloud.project.GcloudProjectManager
import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle
import com.jetbrains.bigdatatools.gcloud.utils.GcloudUiComponents
import java.awt.FlowLayout
import java.awt.event.ItemEvent
import java.io.File
import java.util.concurrent.Executors
import javax.swing.JPanel

class GCloudUiSettings(connectionData: GCloudData, private val project: Project,
                       private val uiDisposable: Disposable,
                       private val allowAnonymous: Boolean) {
  private val backExecutorPool = Executors.newFixedThreadPool(1).also {
    Disposer.register(uiDisposable) {
      it.shutdown()
    }
  }

  private val connectionStatusLabel = JBLabel("")

  /**
   * If the dialog returns a user, the account switch and the follow-up updateState run in a modal,
   * cancellable background task; the callback passed to the dialog also refreshes state off the
   * EDT.
   */
  private val changeAccount = ActionLink(MessagesBundle.message("action.change.account.title")) {
    GcloudUiComponents.showAndGetAccount(project) {
      executeNotOnEdt {
        updateState(true)
      }
    }?.let { user ->
      invokeAndWaitSwingModalTaskWithCancelableBackground(project, GcloudMessagesBundle.message("account.change.title")) {
        GcloudAuthManager.getInstance().changeAccount(user)
        updateState(true)
      }
    }
  }
  private val connStatusPanel = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
    add(connectionStatusLabel)
    add(changeAccount)
  }

  /**
   * With allowAnonymous false, ANON is dropped, so the combo offers only the remaining types.
   */
  private fun getSupportedTypes(): List<GcloudAuthType> {
    return if (allowAnonymous)
      GcloudAuthType.values().toList()
    else
      GcloudAuthType.values().filter { it != GcloudAuthType.ANON }
  }

  /**
   * Items are type ids, with the CREDENTIAL_FILE id as default; the lambda turns an id into its
   * displayed title, giving null for an unknown id.
   */
  val authTypeChooser = NullableComboBoxField(GCloudData::authType,
                                              AUTH_TYPE,
                                              connectionData,
                                              getSupportedTypes().map { it.id }.toTypedArray(),
                                              GcloudAuthType.CREDENTIAL_FILE.id) { id: String ->
    GcloudAuthType.values().firstOrNull { id == it.id }?.title
  }.apply {
    // A selection change fires both DESELECTED and SELECTED events; reacting only to SELECTED
    // makes updateState run once per change.
    component.addItemListener { e ->
      if (e.stateChange == ItemEvent.SELECTED) {
        updateState(true)
      }
    }
  }

  /**
   * Starts with no items; updateProjects fills it after a successful listing.
   */
  val googleProject = NullableComboBoxField(GCloudData::projectId, PROJECT_ID, connectionData, emptyArray(), "")
    .apply {
      popupFreeWidth = true
    }.withValidator(uiDisposable) {
              // A project is required only for ACCOUNT auth; for example, CREDENTIAL_FILE with an
              // empty project passes validation.
              when (GcloudAuthType.findById(authTypeChooser.value)) {
                GcloudAuthType.ACCOUNT -> if (it.isNullOrEmpty()) GcloudMessagesBundle.message("project.validation.empty") else null
                else -> null
              }
            }

  /**
   * When false, both the project combo and the reload button are disabled through enabledIf;
   * updateProjects clears it while listing.
   */
  private val projectSelectionAvailable = AtomicBooleanProperty(true)
  /**
   * Assigned inside the googleProjectPanel builder below, so updateProjects can only run after
   * that panel is built; an earlier read throws UninitializedPropertyAccessException.
   */
  private lateinit var reloadAction: ActionButton
  private val googleProjectPanel = panel {
    row {
      cell(googleProject.labelComponent)
      cell(googleProject.component).align(AlignX.FILL).resizableColumn().enabledIf(projectSelectionAvailable)
      // Passes true, so an outdated SDK makes the reload offer the install dialog.
      reloadAction = actionButton(SimpleDumbAwareAction(GcloudMessagesBundle.message("auth.reload.projects"), AllIcons.General.InlineRefresh) {
        updateProjects(true)
      }).enabledIf(projectSelectionAvailable).component
    }
  }

  val credentialFileChooser = BrowseTextField(GCloudData::jsonLocation, GCS_JSON_LOCATION, connectionData,
                                              GcloudMessagesBundle.message("gcs.connection.browse.title"),
                                              fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor("json"))
    .apply {
      this.emptyText = GcloudMessagesBundle.message("gcs.json.location.emptyText")
    }.withValidator(uiDisposable) {
      // Blank is checked before existence: a whitespace-only path gives the not-selected message,
      // a missing path the not-exists one.
      when {
        it.isBlank() -> GcloudMessagesBundle.message("gcs.connection.error.cred.file.not.selected")
        !File(it).exists() -> GcloudMessagesBundle.message("gcs.connection.error.file.not.exists")
        else -> null
      }
    }

  fun createUi(panel: Panel) {
    panel.apply {
      row(authTypeChooser)
      indent {
        row {
          // Shifts the status panel into the second column so it lines up under the combo.
          cell()  // Empty cell
          cell(connStatusPanel)
        }
        row(credentialFileChooser)
        wideRow(googleProjectPanel)
      }
    }
  }

  init {
    Disposer.register(uiDisposable) { backExecutorPool.shutdown() }
    // Runs after all fields above are initialized, which updateState needs; false keeps the
    // install dialog from appearing just because the UI opened.
    updateState(false)
  }

  /**
   * Runs off the EDT. Selection and reload stay disabled, with a spinner on the reload button,
   * until the listing finishes or fails.
   */
  private fun updateProjects(calledByUser: Boolean) {
    executeNotOnEdt {
      invokeAndWaitSwing {
        projectSelectionAvailable.set(false)
        reloadAction.presentation.icon = AnimatedIcon.Default()
      }

      val gcloudAuthManager = GcloudAuthManager.getInstance()
      // With an SDK that is not UP_TO_DATE, listing stops when the call is not user-triggered or
      // the user cancels the install dialog; any other dialog answer continues to the listing.
      if (gcloudAuthManager.validateCloudSdkInstallation() != GcloudAuthManager.CloudSdkValidationResult.UP_TO_DATE
          && (!calledByUser || gcloudAuthManager.showInstallDialog(project) == Messages.CANCEL)) {
        invokeAndWaitSwing {
          projectSelectionAvailable.set(true)
          reloadAction.presentation.icon = AllIcons.General.InlineRefresh
          googleProject.setItems(emptyArray())
        }
        return@executeNotOnEdt
      }

      val googleProjects = try {
        val credentials = gcloudAuthManager.getExtendedCredentials(project, true)
        GcloudProjectManager.getInstance().listProjects(credentials)
      }
      catch (t: Throwable) {
        invokeAndWaitSwing {
          projectSelectionAvailable.set(true)
          reloadAction.presentation.icon = AllIcons.General.InlineRefresh
        }
        throw t
      }

      invokeAndWaitSwing {
        projectSelectionAvailable.set(true)
        reloadAction.presentation.icon = AllIcons.General.InlineRefresh

        val content = googleProjects.map { it.projectId }
        googleProject.setItems(content.toTypedArray())
        // Only an empty value is replaced: listing [a, b] with no project chosen selects a, while
        // an existing choice is kept.
        if (googleProject.value == "" && content.isNotEmpty()) {
          googleProject.component.item = content[0]
        }
      }
    }
  }

  /**
   * An unknown id yields null and leaves visibility unchanged. Only ACCOUNT loads the project
   * list; the other types just toggle visibility.
   */
  fun updateState(calledByUser:Boolean) {
    val authType = GcloudAuthType.findById(authTypeChooser.value)
    when (authType) {
      GcloudAuthType.ACCOUNT -> {
        credentialFileChooser.isVisible = false
        googleProjectPanel.setVisible(true)
        setConnectionStatusLoading()
        invokeUpdateStatus(authType, calledByUser)
      }
      GcloudAuthType.CREDENTIAL_FILE -> {
        credentialFileChooser.isVisible = true
        connStatusPanel.setVisible(false)
        googleProjectPanel.setVisible(true)
      }
      GcloudAuthType.ANON -> {
        credentialFileChooser.isVisible = false
        connStatusPanel.setVisible(false)
        googleProjectPanel.setVisible(false)
      }
      null -> {
      }
    }
  }

  private fun invokeUpdateStatus(authType: GcloudAuthType, calledByUser:Boolean) {
    when (authType) {
      GcloudAuthType.ACCOUNT -> {
        // The pool has one thread, so status checks queued by repeated calls run one at a time in
        // submission order.
        backExecutorPool.submit {
          setAuthStatus(GcloudAuthManager.getInstance().getStatus())
          updateProjects(calledByUser)
        }
      }
      else -> {
      }
    }
  }

  /**
   * The status row stays visible only when the message is not blank, and the change-account link
   * only when the user is logged in.
   */
  private fun setAuthStatus(status: AuthStatusInfo) = invokeAndWaitSwing {
    connectionStatusLabel.text = status.msg
    connectionStatusLabel.icon = null
    changeAccount.setVisible(status.isLoggedIn)
    connStatusPanel.setVisible(connectionStatusLabel.text.isNotBlank())
  }

  /**
   * Shows a spinner while the status is fetched; setAuthStatus later replaces the text and clears
   * the icon.
   */
  private fun setConnectionStatusLoading() = invokeAndWaitSwing {
    connectionStatusLabel.text = MessagesBundle.message("check.auth.status")
    connectionStatusLabel.icon = AnimatedIcon.Default()
    changeAccount.setVisible(false)
    connStatusPanel.setVisible(true)
  }

  companion object {
    /**
     * Each key uses the localized label of its field.
     */
    val PROJECT_ID = ModificationKey(GcloudMessagesBundle.message("project.label"))
    val AUTH_TYPE = ModificationKey(GcloudMessagesBundle.message("auth.label"))
    val GCS_JSON_LOCATION = ModificationKey(GcloudMessagesBundle.message("gcs.json.location"))
  }
}

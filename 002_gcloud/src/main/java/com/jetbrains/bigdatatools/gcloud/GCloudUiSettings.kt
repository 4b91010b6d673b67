/*
 * Builds the Google Cloud connection settings form and keeps its parts in step with the chosen
 * authentication type. Selecting a type in the auth combo box calls updateState, which toggles the
 * visibility flags bound to the credential file row, the project panel and the status panel. For
 * account auth, a coroutine fetches the auth status and then the project list off the UI thread,
 * switching back to the EDT for each widget change. For credential file auth, the project is read
 * straight from the chosen JSON file. The observable flags and the lateinit reload button are
 * shared between the layout built in createUi and these update paths.
 */
package com.jetbrains.bigdatatools.gcloud

import com.google.auth.oauth2.ServiceAccountCredentials
import com.intellij.bigdatatools.coreUi.connection.AuthStatusInfo
import com.intellij.bigdatatools.coreUi.fields.BrowseTextField
import com.intellij.bigdatatools.coreUi.fields.NullableComboBoxField
import com.intellij.bigdatatools.coreUi.fields.WrappedComboBox
import com.intellij.bigdatatools.coreUi.fields.WrappedTextComponent
import com.intellij.bigdatatools.coreUi.settings.ModificationKey
import com.intellij.bigdatatools.coreUi.settings.withValidator
import com.intellij.bigdatatools.coreUi.ui.row
import com.intellij.bigdatatools.coreUi.ui.wideRow
import com.intellij.bigdatatools.coreUi.util.MessagesBundle
import com.intellij.bigdatatools.coreUi.util.executeNotOnEdt
import com.intellij.bigdatatools.coreUi.util.executeOnPooledThread
import com.intellij.bigdatatools.coreUi.util.invokeAndWaitSwing
import com.intellij.bigdatatools.coreUi.util.invokeAndWaitSwingModalTaskWithCancelableBackground
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.bindVisible
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthFactory
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthManager
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthType
import com.jetbrains.bigdatatools.gcloud.connection.GCloudData
import com.jetbrains.bigdatatools.gcloud.project.GcloudProjectManager
import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle
import com.jetbrains.bigdatatools.gcloud.utils.GcloudUiComponents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.FlowLayout
import java.awt.event.ItemEvent
import java.io.File
import javax.swing.JPanel

/**
 * Subclasses can replace the layout through createUi or supply their own project combo box through
 * customGoogleProject. The allowAnonymous flag decides whether the anonymous type is offered at
 * all.
 */
open class GCloudUiSettings(connectionData: GCloudData,
                            private val project: Project,
                            uiDisposable: Disposable,
                            private val coroutineScope: CoroutineScope,
                            private val allowAnonymous: Boolean,
                            customGoogleProject: WrappedComboBox<GCloudData, String>? = null) {

    private val connectionStatusLabel = JBLabel("")

    /**
     * Stops if the account dialog returns no user. Otherwise it switches the auth manager to that
     * user inside a cancelable modal task and refreshes with calledByUser set, so an outdated SDK
     * can bring up the install dialog.
     */
    val changeAccount = ActionLink(MessagesBundle.message("action.change.account.title")) {
        val user = GcloudUiComponents.showAndGetAccount(project) { executeNotOnEdt { updateState(true) } } ?: return@ActionLink
        invokeAndWaitSwingModalTaskWithCancelableBackground(project, GcloudMessagesBundle.message("account.change.title")) {
            GcloudAuthManager.getInstance().changeAccount(user)
            updateState(true)
        }
    }

    /**
     * Holds the status text and the change-account link. Its visibility is set directly by
     * updateState, setAuthStatus and setConnectionStatusLoading rather than through a bound
     * property.
     */
    protected val connStatusPanel = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
        add(connectionStatusLabel)
        add(changeAccount)
    }

    /**
     * Offers only the ids in supportedTypes and defaults to the credential file type. Each id is
     * shown by the title of the matching enum entry, or null if no entry matches.
     */
    val authTypeChooser = NullableComboBoxField(GCloudData::authType,
                                                AUTH_TYPE,
                                                connectionData,
                                                supportedTypes.map { it.id }.toTypedArray(),
                                                GcloudAuthType.CREDENTIAL_FILE.id,
                                                { value ->
                                                    GcloudAuthType.entries.firstOrNull { value == it.id }?.title
                                                }).apply {
        // A change of selection also fires DESELECTED for the old item, so reacting only to
        // SELECTED refreshes the form once per change.
        component.addItemListener {
            if (it.stateChange == ItemEvent.SELECTED)
                updateState(true)
        }
    }

    var googleProject = customGoogleProject ?: createGoogleProjectComponent(connectionData, uiDisposable, authTypeChooser)
    /**
     * Assigned while googleProjectPanel is built below. updateProjects sets its icon, so
     * updateProjects must not run before that initializer has finished.
     */
    protected lateinit var reloadAction: ActionButton

    /**
     * Set to false while a project list is loading, which disables both the combo box and the
     * reload button.
     */
    protected val projectSelectionAvailable = AtomicBooleanProperty(true)
    protected val googleProjectPanelIsVisible = AtomicBooleanProperty(true)

    protected val credentialFileChooserIsVisible = AtomicBooleanProperty(true)

    private val googleProjectPanel = panel {
        row {
            cell(googleProject.labelComponent)
            cell(googleProject.component).align(AlignX.FILL).resizableColumn().enabledIf(projectSelectionAvailable)
            reloadAction = actionButton(DumbAwareAction.create(GcloudMessagesBundle.message("auth.reload.projects"),
                                                               AllIcons.General.InlineRefresh) { _ ->
                executeOnPooledThread {
                    runBlockingMaybeCancellable { updateProjects(true) }
                }
            }).enabledIf(projectSelectionAvailable).component
        }
    }.bindVisible(googleProjectPanelIsVisible)

    val credentialFileChooser: WrappedTextComponent<GCloudData, *> = run {
        val descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor("json")
            .withTitle(GcloudMessagesBundle.message("gcs.connection.browse.title"))

        val field = BrowseTextField(GCloudData::credentialFile, GCS_JSON_LOCATION, descriptor, connectionData)
        field.setEmptyText(GcloudMessagesBundle.message("gcs.json.location.emptyText"))

        // Validation fails for a blank path or a path with no file behind it. An existing file
        // passes even if it does not hold valid credentials.
        field.withValidator(uiDisposable) { text ->
            when {
                text.isBlank() -> GcloudMessagesBundle.message("gcs.connection.error.cred.file.not.selected")
                !File(text).exists() -> GcloudMessagesBundle.message("gcs.connection.error.file.not.exists")
                else -> null
            }
        }
    }


    /**
     * Runs after all field initializers above, so reloadAction and every component already exist.
     * Passing false keeps this first refresh from opening the SDK install dialog.
     */
    init {
        updateState(false)
    }


    /**
     * Lays out the auth combo box, then an indented block with the status panel, the credential
     * file row and the project panel. The last two are shown or hidden by the flags that
     * updateState sets.
     */
    open fun createUi(panel: Panel) {
        panel.row(authTypeChooser)
        panel.indent {
            row {
                cell()
                cell(connStatusPanel)
            }

            row {
                cell(credentialFileChooser.labelComponent)
                // Each edit of the path re-reads the project id from the file.
                cell(credentialFileChooser.component).align(AlignX.FILL).onChanged { updateProjectFromCreds() }
            }.visibleIf(credentialFileChooserIsVisible)

            wideRow(googleProjectPanel)
        }
    }


    /**
     * A parse failure and credentials that are not for a service account both give an empty
     * project id, leaving one empty item. For example, a service-account file with project id
     * "demo" leaves the items as ["demo"] with "demo" selected.
     */
    protected fun updateProjectFromCreds() {
        val credentials = kotlin.runCatching {
            GcloudAuthFactory.parseGoogleCredentials(credentialFileChooser.textComponent.text)
        }.getOrNull()?.let { it as? ServiceAccountCredentials }

        val projectId = credentials?.projectId ?: ""
        googleProject.setItems(arrayOf(projectId))
        googleProject.selectItem(projectId)
    }

    /**
     * Called off the EDT, and it switches to the EDT for each UI change. Every return path
     * restores the refresh icon and re-enables selection.
     */
    protected suspend fun updateProjects(calledByUser: Boolean) {
        withContext(Dispatchers.EDT) {
            projectSelectionAvailable.set(false)
            reloadAction.presentation.icon = AnimatedIcon.Default()
        }

        val gcloudAuthManager = GcloudAuthManager.getInstance()

        // The SDK is usable if it is up to date or the user did not cancel the install dialog
        val sdkIsReady =
            gcloudAuthManager.validateCloudSdkInstallation() == GcloudAuthManager.CloudSdkValidationResult.UP_TO_DATE ||
            calledByUser && gcloudAuthManager.showInstallDialog(project) != Messages.CANCEL

        if (!sdkIsReady) {
            withContext(Dispatchers.EDT) {
                projectSelectionAvailable.set(true)
                reloadAction.presentation.icon = AllIcons.General.InlineRefresh

                // Clearing the items here stops a stale project list from staying visible when the
                // SDK cannot be used.
                googleProject.setItems(arrayOf())
            }
            return
        }

        // With no cached users the current items are left unchanged, since there is no account to
        // list projects for.
        if (gcloudAuthManager.getCachedUsers().isEmpty()) {
            withContext(Dispatchers.EDT) {
                projectSelectionAvailable.set(true)
                reloadAction.presentation.icon = AllIcons.General.InlineRefresh
            }
            return
        }

        val credentials = gcloudAuthManager.getExtendedCredentials(project, true)
        val projects = GcloudProjectManager.getInstance().listProjects(credentials)

        withContext(Dispatchers.EDT) {
            projectSelectionAvailable.set(true)
            reloadAction.presentation.icon = AllIcons.General.InlineRefresh

            // Ids are sorted, and the first one is selected only when nothing is chosen yet. For
            // example, listed ids "b", "a" become ["a", "b"], and with an empty value "a" is
            // selected.
            val projectIds = projects.map { it.projectId }.sortedBy { it }.toTypedArray()
            googleProject.setItems(projectIds)
            if (googleProject.value == "" && projectIds.isNotEmpty()) {
                googleProject.selectItem(projectIds[0])
            }
        }
    }

    /**
     * For the account type, the loading state is shown at once and the real status arrives later
     * from invokeUpdateStatus. The other types only adjust visibility.
     */
    fun updateState(calledByUser: Boolean) {
        when (GcloudAuthType.findById(authTypeChooser.value)) {
            GcloudAuthType.ACCOUNT -> {
                credentialFileChooserIsVisible.set(false)
                googleProjectPanelIsVisible.set(true)

                setConnectionStatusLoading()
                invokeUpdateStatus(GcloudAuthType.ACCOUNT, calledByUser)
            }
            GcloudAuthType.CREDENTIAL_FILE -> {
                credentialFileChooserIsVisible.set(true)
                connStatusPanel.isVisible = false

                googleProjectPanelIsVisible.set(false)
                // The project panel is hidden in this mode, but the project combo box is still
                // filled from the file.
                updateProjectFromCreds()
            }
            GcloudAuthType.ANON -> {
                credentialFileChooserIsVisible.set(false)
                connStatusPanel.isVisible = false

                googleProjectPanelIsVisible.set(false)
            }
        }
    }

    private fun invokeUpdateStatus(authType: GcloudAuthType, calledByUser: Boolean) {
        when (authType) {
            GcloudAuthType.ACCOUNT ->
                coroutineScope.launch {
                    // The status fetch and the project listing run one after the other on the IO
                    // dispatcher, so the status label updates before the project list is loaded.
                    withContext(Dispatchers.IO) {
                        setAuthStatus(GcloudAuthManager.getInstance().getAuthStatus(project))
                        updateProjects(calledByUser)
                    }
                }
            else -> {}
        }
    }

    /**
     * Replaces the loading spinner with the status message. The status panel stays hidden if the
     * message is blank.
     */
    private suspend fun setAuthStatus(status: AuthStatusInfo) {
        withContext(Dispatchers.EDT) {
            connectionStatusLabel.text = status.msg
            connectionStatusLabel.icon = null

            changeAccount.isVisible = true
            connStatusPanel.isVisible = !connectionStatusLabel.text.isNullOrBlank()
        }
    }

    private fun setConnectionStatusLoading() {
        // Blocks the calling thread until the EDT has shown the spinner, so the loading state is
        // in place before the background status request starts.
        invokeAndWaitSwing {
            connectionStatusLabel.text = MessagesBundle.message("check.auth.status")
            connectionStatusLabel.icon = AnimatedIcon.Default()

            changeAccount.isVisible = false
            connStatusPanel.isVisible = true
        }
    }

    /**
     * Recomputed on each read. Without allowAnonymous, the ANON entry is filtered out.
     */
    private val supportedTypes: List<GcloudAuthType>
        get() {
            return if (allowAnonymous)
                GcloudAuthType.entries.toList()
            else
                GcloudAuthType.entries.filter { GcloudAuthType.ANON != it }
        }

    /**
     * Keys labelled with localized strings, passed to the fields built above to identify them.
     */
    companion object {
        val PROJECT_ID = ModificationKey(GcloudMessagesBundle.message("project.label"))
        val AUTH_TYPE = ModificationKey(GcloudMessagesBundle.message("auth.label"))
        val GCS_JSON_LOCATION = ModificationKey(GcloudMessagesBundle.message("gcs.json.location"))
    }
}

/*
 * Builds the Spark monitoring view for one connection, with an applications table on the left of a
 * splitter and detail tabs for the selected application (jobs, stages, environment, executors,
 * storage, SQL) on the right. Selecting a table row pushes that application's id into every detail
 * controller and shows the tabs. No selection swaps in a placeholder panel, and a load error swaps
 * in an error panel. The left side is either the expanded table with its two toolbars or a
 * collapsed vertical button. Expansion, splitter proportion, selected tab, selected application,
 * status toggles and filter values are stored per connection in BasicTableViewSettings, and filter
 * changes trigger an async reload of the applications model. The constructor must run createTable
 * before building either layout, because both toolbars use table and columnModel.
 */
package com.jetbrains.spark.monitoring.ui.pages

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.tabs.TabInfo
import com.intellij.ui.tabs.TabsListener
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModelFilter
import com.jetbrains.bigdatatools.common.monitoring.data.model.FilterAdapter
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.table.DataTableCreator
import com.jetbrains.bigdatatools.common.monitoring.table.TableClickHelper
import com.jetbrains.bigdatatools.common.monitoring.table.TableEventListener
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableErrorHandler
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableExtensionType
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableRowAutoselector
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableSelectionPreserver
import com.jetbrains.bigdatatools.common.monitoring.table.model.DataTableColumnModel
import com.jetbrains.bigdatatools.common.monitoring.table.model.DataTableModel
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.ErrorPanel
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.settings.ConnectionSettings
import com.jetbrains.bigdatatools.table.MaterialJBScrollPane
import com.jetbrains.bigdatatools.ui.CustomComponentActionImpl
import com.jetbrains.bigdatatools.common.ui.JBRunnerTabsBorderless
import com.jetbrains.bigdatatools.common.ui.VerticalButton
import com.jetbrains.bigdatatools.common.ui.filter.CountFilterPopupComponent
import com.jetbrains.bigdatatools.common.ui.filter.DateFilterPopupComponent
import com.jetbrains.bigdatatools.common.ui.removeLineStartComponent
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.ToolbarUtils
import com.jetbrains.spark.monitoring.data.ApplicationStatus
import com.jetbrains.spark.monitoring.data.PresentableApplicationInfo
import com.jetbrains.spark.monitoring.models.JobsDataId
import com.jetbrains.spark.monitoring.models.SparkDataManager
import com.jetbrains.spark.monitoring.models.SqlDataId
import com.jetbrains.spark.monitoring.models.StagesDataId
import com.jetbrains.spark.monitoring.models.StoragesDataId
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import com.jetbrains.spark.monitoring.statistics.SparkMonitoringUsagesCollector
import com.jetbrains.spark.monitoring.statistics.StateFilerType
import com.jetbrains.spark.monitoring.statistics.ToolbarActionType
import com.jetbrains.spark.monitoring.ui.utils.IconUtils
import com.jetbrains.spark.monitoring.util.SMMessagesBundle
import java.awt.BorderLayout
import java.beans.PropertyChangeListener
import java.util.EnumSet
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * Owns the splitter layout and the six detail controllers for one connection id, and acts as their
 * Disposer parent.
 */
class ApplicationPageController(
    private val project: Project,
    private val connectionId: String,
) : ComponentController {

    /**
     * Fails construction with IllegalStateException when no SparkDataManager exists for this
     * connection and project.
     */
    private val dataManager = SparkDataManager.getInstance(connectionId, project)
        ?: error("Data Manager is not initialized")

    private val panel = JPanel(BorderLayout())
    /**
     * A non-vertical OnePixelSplitter places its components side by side, table first and tabs
     * second, starting at the stored proportion.
     */
    private val splitter = OnePixelSplitter(false, BasicTableViewSettings.getInstance().getApplicationsSplitterProportion(connectionId))
    /**
     * Writes every proportion change back to settings. It is attached only while expanded, so the
     * collapsed layout, which has no first component, cannot overwrite the stored value.
     */
    private val splitterPropertyChangeListener = PropertyChangeListener {
        BasicTableViewSettings.getInstance().setApplicationsSplitterProportion(connectionId, splitter.proportion)
    }

    private val jobsPageController: JobsPageController
    private val stagesPageController: StagesPageController
    private val environmentPageController: EnvironmentPageController
    private val executorsPageController: SparkExecutorsController
    private val storagePageController: StoragePageController
    private val sqlPageController: SqlPageController

    private lateinit var jobsTab: TabInfo
    private val tabs: JBRunnerTabsBorderless

    private lateinit var applicationsPage: JPanel
    private lateinit var table: DataTable<PresentableApplicationInfo>
    private lateinit var columnModel: DataTableColumnModel<PresentableApplicationInfo>

    /**
     * Becomes true once the one-shot usage event for the first applications load has been logged.
     */
    private var countOnConnectionGot: Boolean = false

    init {
        panel.add(splitter, BorderLayout.CENTER)

        // The tabs get this controller as their disposable parent.
        tabs = JBRunnerTabsBorderless(project, this)

        jobsPageController = JobsPageController(project, connectionId)
        jobsTab = TabInfo(jobsPageController.component).setText(SMMessagesBundle.message("applications.tab.jobs"))
        tabs.addTab(jobsTab)
        // Registering each child controller under this one lets Disposer release them together
        // with it.
        Disposer.register(this, jobsPageController)

        stagesPageController = StagesPageController(project, StagesPageController.Type.FULL, connectionId)
        val tabStages = TabInfo(stagesPageController.component).setText(SMMessagesBundle.message("applications.tab.stages"))
        tabs.addTab(tabStages)
        Disposer.register(this, stagesPageController)

        environmentPageController = EnvironmentPageController(project, connectionId)
        val tabEnvironment = TabInfo(environmentPageController.component).setText(SMMessagesBundle.message("applications.tab.environment"))
        tabs.addTab(tabEnvironment)
        Disposer.register(this, environmentPageController)

        executorsPageController = SparkExecutorsController(project, connectionId)
        Disposer.register(this, executorsPageController)
        val tabExecutors = TabInfo(executorsPageController.component).setText(SMMessagesBundle.message("applications.tab.executors"))
        tabs.addTab(tabExecutors)
        Disposer.register(this, executorsPageController)

        storagePageController = StoragePageController(project, connectionId)
        val tabStorages = TabInfo(storagePageController.component).setText(SMMessagesBundle.message("applications.tab.storage"))
        tabs.addTab(tabStorages)
        Disposer.register(this, storagePageController)

        sqlPageController = SqlPageController(project, connectionId)
        // The SQL page border is cleared before it is wrapped in a tab.
        val sqlPage = sqlPageController.component.also {
            it.border = null
        }

        val tabSqls = TabInfo(sqlPage).setText(SMMessagesBundle.message("applications.tab.sql"))
        tabs.addTab(tabSqls)
        Disposer.register(this, sqlPageController)

        // Restores the last selected tab by matching its stored text against the tab titles,
        // leaving the default tab if nothing matches. This runs before the listener below is
        // added, so the restore itself is not written back.
        BasicTableViewSettings.getInstance().configs[connectionId]?.selectedPage?.let { pageName ->
            tabs.tabs.find { it.text == pageName }?.let { tabs.select(it, true) }
        }

        tabs.addListener(object : TabsListener {
            override fun selectionChanged(oldSelection: TabInfo?, newSelection: TabInfo?) {
                // A null selection is stored as an empty string, which matches no tab on the next
                // restore.
                BasicTableViewSettings.getInstance().setSelectedPage(project, connectionId, newSelection?.text ?: "")
            }
        })

        // Tabs are shown until the selection listener first decides otherwise.
        splitter.secondComponent = tabs.component

        // Must precede the layout calls below, which read table and columnModel.
        createTable()

        if (BasicTableViewSettings.getInstance().isApplicationsExpanded(connectionId)) {
            createApplicationsExpanded()
        }
        else {
            createApplicationsCollapsed()
        }
    }

    private fun createTable() {
        val applicationsModel = dataManager.applications

        // Logs the total and running application counts once, on the first change of the model,
        // then removes itself. Null data counts as an empty list, giving 0 and 0.
        if (!countOnConnectionGot) {
            applicationsModel.addListener(object : DataModelListener {
                override fun onChanged() {
                    val items = applicationsModel.data ?: emptyList()
                    SparkMonitoringUsagesCollector.logCollectedEvent(project, items.size, items.count { it.status == ApplicationStatus.RUNNING })
                    applicationsModel.removeListener(this)
                    countOnConnectionGot = true
                }
            })
        }

        val settings = BasicTableViewSettings.getInstance()
        // Column visibility comes from the shared applicationsColumnSettings, which the column
        // action in createToolbar also edits.
        columnModel = DataTableColumnModel(PresentableApplicationInfo.renderableColumns, settings.applicationsColumnSettings)

        val model = DataTableModel(applicationsModel, columnModel)
        val supportedExtensions = EnumSet.of(
            TableExtensionType.SPEED_SEARCH,
            TableExtensionType.LOADING_INDICATOR,
            TableExtensionType.RENDERERS_SETTER,
            TableExtensionType.COLUMNS_FITTER,
        )
        // Only these four table extensions are enabled; selection preservation and error handling
        // are installed separately below.
        table = DataTableCreator.create(model, supportedExtensions)
        table.border = BorderFactory.createEmptyBorder()
        Disposer.register(this, table)

        table.selectionModel.addListSelectionListener { e ->
            if (e.valueIsAdjusting) {
                return@addListSelectionListener
            }
            // With no row selected, a placeholder replaces the tabs; showAllForApplication puts
            // the tabs back on the next selection.
            if (table.selectedRow == -1) {
                splitter.secondComponent = JBPanelWithEmptyText().withEmptyText(SMMessagesBundle.message("applications.noSelection"))
                return@addListSelectionListener
            }

            // Converts the view row to the model row because sorting reorders rows. For example,
            // view row 0 may be model row 3 when sorted by start time.
            val index = table.convertRowIndexToModel(table.selectedRow)
            // A row without info leaves the right side unchanged.
            val application = table.tableModel.getInfoAt(index) ?: return@addListSelectionListener
            // The stored id seeds TableSelectionPreserver the next time this controller is built.
            settings.setSelectedApplicationId(connectionId, application.id)
            showAllForApplication(application.id)
        }

        TableClickHelper.installBrowseOn(table, PresentableApplicationInfo.renderableColumns)
        TableSelectionPreserver.installOn(table, settings.getSelectedApplicationId(connectionId))
        TableErrorHandler.installOn(table, object : TableEventListener {
            override fun onChanged() {
                // The right side stands in for the error state here, since onError below is the
                // only handler shown that puts a non-tab component there besides the no-selection
                // placeholder.
                if (splitter.secondComponent != tabs.component) {
                    // this means an error has occurred
                    if (table.selectedRow != -1) {
                        // application is selected --> restore previous state
                        splitter.secondComponent = tabs.component
                    }
                }
            }

            override fun onError(msg: String, e: Throwable?) {
                // The error panel's action opens this connection's settings.
                splitter.secondComponent = ErrorPanel(e) {
                    ConnectionSettings.open(project, connectionId)
                }
            }
        })
    }

    private fun createApplicationsTopToolbar(): ActionToolbar {
        // Reads current values with a default so building the toolbar does not create a config
        // entry. The callbacks below use getOrCreateSparkConfig because they write.
        val sparkConfig = BasicTableViewSettings.getInstance().getSparkConfigOrDefault(connectionId)

        val limitFilterPopupComponent = CountFilterPopupComponent(SMMessagesBundle.message("applications.filter.limit"), sparkConfig.applicationsLimit)
        // Binds the popup to the table model's LIMIT_FILTER key. The callback stores the new
        // limit, then requests an async reload of the applications model.
        FilterAdapter.install(
            table.tableModel, limitFilterPopupComponent,
            PresentableApplicationInfo.LIMIT_FILTER
        ) { limit ->
            BasicTableViewSettings.getInstance().getOrCreateSparkConfig(connectionId).let {
                it.applicationsLimit = limit
                dataManager.autoUpdaterManager.reloadAsync(dataManager.applications)
            }
        }

        val startedFilterPopupComponent = DateFilterPopupComponent(SMMessagesBundle.message("applications.filter.started"), sparkConfig.applicationStartedPeriodType, sparkConfig.applicationsStartedBegin, sparkConfig.applicationsStartedEnd)
        // The started date popup maps to two filter keys, begin and end, and stores the period
        // type with both bounds.
        FilterAdapter.install(
            table.tableModel, startedFilterPopupComponent,
            PresentableApplicationInfo.STARTED_BEGIN_FILTER,
            PresentableApplicationInfo.STARTED_END_FILTER
        ) { dateFilterType, dateFrom, dateTo ->
            BasicTableViewSettings.getInstance().getOrCreateSparkConfig(connectionId).let {
                it.applicationStartedPeriodType = dateFilterType
                it.applicationsStartedBegin = dateFrom
                it.applicationsStartedEnd = dateTo
                dataManager.autoUpdaterManager.reloadAsync(dataManager.applications)

            }
        }

        val finishedFilterPopupComponent = DateFilterPopupComponent(SMMessagesBundle.message("applications.filter.finished"), sparkConfig.applicationFinishedPeriodType, sparkConfig.applicationsFinishedBegin, sparkConfig.applicationsFinishedEnd)
        // Same as the started filter, but with the finished-date keys and config fields.
        FilterAdapter.install(
            table.tableModel, finishedFilterPopupComponent,
            PresentableApplicationInfo.FINISHED_BEGIN_FILTER,
            PresentableApplicationInfo.FINISHED_END_FILTER
        ) { dateFilterType, dateFrom, dateTo ->
            BasicTableViewSettings.getInstance().getOrCreateSparkConfig(connectionId).let {
                it.applicationFinishedPeriodType = dateFilterType
                it.applicationsFinishedBegin = dateFrom
                it.applicationsFinishedEnd = dateTo
                dataManager.autoUpdaterManager.reloadAsync(dataManager.applications)
            }
        }

        val toolbar = DefaultActionGroup(
            CustomComponentActionImpl(limitFilterPopupComponent),
            CustomComponentActionImpl(startedFilterPopupComponent),
            CustomComponentActionImpl(finishedFilterPopupComponent)
        )

        // Horizontal toolbar, placed above the table in the expanded layout.
        return ToolbarUtils.createActionToolbar("BDTSparkApplicationsFilter", toolbar, true)
    }

    private fun createApplicationsExpanded() {
        // Each expand builds a fresh page and toolbars, but reuses the same table and column model
        // created once in createTable.
        applicationsPage = JPanel(BorderLayout())

        val applicationToolbar = createToolbar(project, table, columnModel)
        applicationToolbar.component.border = IdeBorderFactory.createBorder(SideBorder.RIGHT)
        // Actions take their data context from the page that holds them.
        applicationToolbar.targetComponent = applicationsPage
        applicationsPage.add(applicationToolbar.component, BorderLayout.LINE_START)

        val rightPanel = JPanel(BorderLayout())
        val topToolbar = createApplicationsTopToolbar().apply {
            targetComponent = rightPanel
        }
        rightPanel.add(topToolbar.component, BorderLayout.NORTH)
        rightPanel.add(MaterialJBScrollPane(table).apply {
            border = BorderFactory.createEmptyBorder()
        }, BorderLayout.CENTER)

        applicationsPage.add(rightPanel, BorderLayout.CENTER)

        // Clears the panel's line-start slot, which the collapsed layout fills with the expand
        // button.
        panel.removeLineStartComponent()
        splitter.firstComponent = applicationsPage
        // Reapplies the stored proportion before the listener is re-added, so this assignment is
        // not saved again.
        splitter.proportion = BasicTableViewSettings.getInstance().getApplicationsSplitterProportion(connectionId)
        splitter.addPropertyChangeListener("proportion", splitterPropertyChangeListener)
    }

    private fun createApplicationsCollapsed() {
        // The listener is detached before the first component is removed, so the resulting layout
        // change is not persisted as a proportion.
        splitter.removePropertyChangeListener("proportion", splitterPropertyChangeListener)
        splitter.firstComponent = null
        // The vertical expand button sits in the panel's line-start slot beside the splitter,
        // which now shows only the tabs.
        panel.add(VerticalButton(SMMessagesBundle.message("applications.title"), RfsIcons.EXPAND, false).apply {
            border = BorderFactory.createCompoundBorder(IdeBorderFactory.createBorder(SideBorder.RIGHT), JBUI.Borders.empty(3, 2, 4, 2))
            horizontalAlignment = SwingConstants.RIGHT
            verticalTextPosition = SwingConstants.CENTER
            horizontalTextPosition = SwingConstants.LEFT
            addActionListener { expand() }
        }, BorderLayout.LINE_START)
    }

    /**
     * Rebuilds the layout first, then persists the collapsed state.
     */
    private fun collapse() {
        createApplicationsCollapsed()
        BasicTableViewSettings.getInstance().setApplicationsExpanded(project, connectionId, false)
    }

    /**
     * Rebuilds the layout first, then persists the expanded state.
     */
    private fun expand() {
        createApplicationsExpanded()
        BasicTableViewSettings.getInstance().setApplicationsExpanded(project, connectionId, true)
    }

    /**
     * Vertical toolbar for the page's line-start side: collapse, one toggle per application
     * status, column visibility, and open in browser.
     */
    private fun createToolbar(project: Project, table: DataTable<PresentableApplicationInfo>, columnModel: DataTableColumnModel<PresentableApplicationInfo>): ActionToolbar {
        val actions = DefaultActionGroup()
        actions.add(object : DumbAwareAction(SMMessagesBundle.message("applications.collapse"), null, RfsIcons.COLLAPSE) {
            override fun actionPerformed(e: AnActionEvent) {
                collapse()
            }
        })
        actions.addSeparator()

        val settings = BasicTableViewSettings.getInstance()
        // One toggle per ApplicationStatus value, all sharing the status set held in settings.
        for (status in ApplicationStatus.values()) {
            val toggleState = object : DumbAwareToggleAction(
                SMMessagesBundle.message("applications.filter.status", status.text),
                null,
                IconUtils.getIconForApplicationStatus(status)
            ) {
                // Selection reflects the shared settings set, not the table, so every toggle sees
                // changes made by the others.
                override fun isSelected(e: AnActionEvent): Boolean = settings.getApplicationStatuses().contains(status)
                // Update checks run on a background thread; isSelected only reads the settings
                // set.
                override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

                override fun setSelected(e: AnActionEvent, state: Boolean) {
                    // Filters can be null when the table model has no data model. In that case
                    // only the settings and the reload take effect.
                    val filters = table.tableModel.dataModel?.filters

                    if (state) {
                        settings.getApplicationStatuses().add(status)
                    }
                    else {
                        settings.getApplicationStatuses().remove(status)
                    }

                    // At least one status always stays selected. Unticking the last remaining
                    // COMPLETE adds RUNNING, and unticking any other last status adds COMPLETE.
                    if (settings.getApplicationStatuses().isEmpty()) {
                        settings.getApplicationStatuses().add(if (status == ApplicationStatus.COMPLETE) ApplicationStatus.RUNNING else ApplicationStatus.COMPLETE)
                    }

                    // Exactly one selected status sets STATES_FILTER to its name, for example
                    // "RUNNING". Two or more remove the state filter entirely.
                    if (settings.getApplicationStatuses().size == 1) {
                        val selectedStatus = settings.getApplicationStatuses().first()
                        filters?.setFilter(DataModelFilter(PresentableApplicationInfo.STATES_FILTER, selectedStatus.name))
                    }
                    else {
                        filters?.removeFilter(PresentableApplicationInfo.STATES_FILTER)
                    }

                    // Logs the toggled status and its new state.
                    SparkMonitoringUsagesCollector.stateFilterChangedEvent.log(project, StateFilerType.Application, status.text, state)

                    // Reloads so the model picks up the changed filter.
                    dataManager.autoUpdaterManager.reloadAsync(dataManager.applications)
                }
            }
            actions.add(toggleState)
        }

        actions.addSeparator()
        // Column names come from the column model, and the choice is saved to the same settings
        // object the column model was built with.
        val configApplicationsColumnsAction = ColumnVisibilitySettings.createAction(columnModel.allColumns.map { it.name }, settings.applicationsColumnSettings)
        actions.add(configApplicationsColumnsAction)
        actions.addSeparator()

        val openInBrowserAction = object : DumbAwareAction(MessagesBundle.message("open.in.browser.title"), null, AllIcons.General.Web) {
            override fun actionPerformed(e: AnActionEvent) {
                // Opens the server's applications page under the data manager's realUrl.
                BrowserUtil.browse(dataManager.realUrl + "/applications")
                SparkMonitoringUsagesCollector.toolbarActionInvokedEvent.log(project, ToolbarActionType.OpenUrl)
            }
        }
        actions.add(openInBrowserAction)

        return ToolbarUtils.createActionToolbar("BDTSparkApplications", actions, false)
    }

    /**
     * Points every detail controller at the given application. The stages id carries null as its
     * second field. The tabs are then restored in case a placeholder or error panel was showing.
     */
    private fun showAllForApplication(applicationId: String) {
        jobsPageController.jobsId = JobsDataId(applicationId)
        stagesPageController.setStageId(StagesDataId(applicationId, null))
        environmentPageController.detailsId = applicationId
        executorsPageController.detailsId = applicationId
        storagePageController.storagesId = StoragesDataId(applicationId)
        sqlPageController.sqlId = SqlDataId(applicationId)
        splitter.secondComponent = tabs.component
    }

    override val component: JComponent
        get() = panel

    /**
     * Nothing to release here; the table and child controllers are registered with Disposer under
     * this controller.
     */
    override fun dispose() {
        // NOP
    }

    /**
     * Selects the row for the given id; any resulting selection change flows through the listener
     * in createTable to the detail tabs.
     */
    fun focusOnApplication(applicationId: String) {
        TableRowAutoselector.performSelection(table, applicationId)
    }

    /**
     * Switches to the jobs tab, which the tab listener saves as the selected page, then asks the
     * jobs page to focus the job.
     */
    fun focusOnJob(jobId: Int) {
        tabs.select(jobsTab, true)
        jobsPageController.focusOnJob(jobId)
    }
}

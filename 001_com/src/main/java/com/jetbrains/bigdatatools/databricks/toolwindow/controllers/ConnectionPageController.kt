/*
 * Builds a connection page with a list on the left that switches a card panel on the right between
 * a clusters view and a jobs view. Both sub-controllers are created for the connection's
 * Databricks driver and registered for disposal with this controller. Each card is keyed by its
 * enum constant's name. The chosen entry is saved per connection in the tool window settings and
 * restored when the page is built.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.controllers

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings

import java.awt.BorderLayout
import java.awt.CardLayout

import javax.swing.DefaultListModel
import javax.swing.JPanel
import javax.swing.ListSelectionModel

import org.jetbrains.annotations.Nls

class ConnectionPageController(project: Project, connectionData: DatabricksConnectionData) : ComponentController {
  /**
   * Looks up the driver by the connection's inner id; if it is missing or not a Databricks driver,
   * construction fails with an IllegalStateException.
   */
  private val driver = (DriverManager.getDriverById(project, connectionData.innerId) as? DatabricksDriver) ?: error("Databricks Driver is not initialized")
  private val dataManager = driver.dataManager

  private val clustersController = ClusterTabbedPanelController(dataManager, project, driver)
  private val jobsController = JobsController(project, driver)

  private val detailsLayout = CardLayout()
  private val details = JPanel(detailsLayout)
  /**
   * Assigned in the init block, which runs after the properties above it, so details and both
   * controllers already exist when createPanel reads them.
   */
  private val panel: JPanel

  override fun dispose() {
  }

  override val component: JPanel
    get() = panel

  private fun showDetails(selectedValue: ControllerType) {
    // The card key is the enum constant's name, matching the keys passed to details.add.
    detailsLayout.show(details, selectedValue.name)
  }

  private fun createPanel(): JPanel {
    val model = DefaultListModel<ControllerType>()
    // Adds the list entries in enum declaration order.
    ControllerType.values().forEach {
      model.addElement(it)
    }

    val list = JBList(model)
    list.cellRenderer = CustomListCellRenderer(ControllerType::title)

    list.selectionMode = ListSelectionModel.SINGLE_SELECTION
    list.addListSelectionListener { e ->
      if (e.valueIsAdjusting) return@addListSelectionListener
      showDetails(list.selectedValue)
      DatabricksToolWindowSettings.getInstance().setSelectedClusterTab(dataManager.connectionId, list.selectedValue)
    }

    val selectedTab = DatabricksToolWindowSettings.getInstance().getSelectedClusterTab(dataManager.connectionId)
    // The listener is already attached, so restoring the selection also fires it and saves the
    // same value again.
    list.setSelectedValue(selectedTab, true)

    details.add(clustersController.component, ControllerType.CLUSTERS.name)
    details.add(jobsController.component, ControllerType.JOBS.name)
    // Shown again explicitly because the restored selection fired the listener before any cards
    // were added.
    showDetails(selectedTab)

    val scrollPane = JBScrollPane(list)
    scrollPane.border = IdeBorderFactory.createBorder(SideBorder.RIGHT)
    return JPanel(BorderLayout()).apply {
      add(scrollPane, BorderLayout.LINE_START)
      add(details, BorderLayout.CENTER)
    }
  }

  init {
    panel = createPanel()
    // dispose() is empty; registering the controllers as children means disposing this controller
    // disposes them too.
    Disposer.register(this, clustersController)
    Disposer.register(this, jobsController)
  }

  enum class ControllerType(@Nls val title: String) {
    CLUSTERS("Clusters"),
    JOBS("Jobs")
  }
}

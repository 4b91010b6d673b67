/*
 * Holds the form parts that query job types share: a switch between a query file and typed query
 * text, the jar list, a continue-on-failure box and a properties editor. A listener keeps the file
 * and text rows in step with the switch, so only one query source is visible at a time. Subclasses
 * still place these components in the panel and copy their values onto the job, through
 * initMainComponent and applyToJobBuilder.
 */
package com.jetbrains.bigdatatools.dataproc.submit

import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBCheckBox
import com.jetbrains.bigdatatools.common.settings.fields.ChangeListener
import com.jetbrains.bigdatatools.common.ui.components.RadioCheckBox
import com.jetbrains.bigdatatools.common.ui.components.TagsComponent
import com.jetbrains.bigdatatools.dataproc.data.DataprocDataManager
import com.jetbrains.bigdatatools.dataproc.dependend.drivers.DataprocDriversProvider
import com.jetbrains.bigdatatools.dataproc.ui.component.DataprocFileSelector
import com.jetbrains.bigdatatools.dataproc.ui.component.DataprocUiComponents
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea

/**
 * A job that runs queries (Hive, Spark SQL): from a query file or typed text, with jar files and properties.
 */
abstract class DataprocAbstractQuerylJobConfBlock(val project: Project,
                                                  val dataManager: DataprocDataManager,
                                                  driversProvider: DataprocDriversProvider) : DataprocJobConfBlock() {
  /** Checked: the queries come from the query file; unchecked: from the text. */
  val queryTypeField = RadioCheckBox(DataprocMessagesBundle.message("job.query.source.file"),
                                     DataprocMessagesBundle.message("job.query.source.text"))
  val queryFileLabel = JLabel(DataprocMessagesBundle.message("job.query.file"))
  val queryFile = DataprocFileSelector(DataprocMessagesBundle.message("job.query.file"), project, driversProvider)
  val queryTextLabel = JLabel(DataprocMessagesBundle.message("job.query.text"))
  /**
   * Five rows by forty columns of typed query text.
   */
  val queryText = JTextArea(5, 40)
  /**
   * This block is passed in, but DataprocUiComponents does not use it; the field gets the bundle
   * labels, the project and the drivers provider.
   */
  val jarFilesField = DataprocUiComponents.createJarsField(project, this, driversProvider)
  val continueOnFailure = JBCheckBox(DataprocMessagesBundle.message("job.query.continue.on.failure"))
  /**
   * Starts with no tags; getPropertiesComponent hands out its Swing panel.
   */
  val properties = TagsComponent(emptyList())

  init {
    queryTypeField.addItemListener(object : ChangeListener {
      override fun onChange() = updateQuerySource()
    })
    // Runs once here so the visible rows match the switch's starting state before any change
    // fires.
    updateQuerySource()
  }

  /**
   * Shows the label and component of the chosen source and hides the other pair; for example, a
   * checked switch shows the file selector and hides the text area.
   */
  private fun updateQuerySource() {
    val fromFile = queryTypeField.isSelected()
    queryFileLabel.isVisible = fromFile
    queryFile.isVisible = fromFile
    queryTextLabel.isVisible = !fromFile
    queryText.isVisible = !fromFile
  }

  override fun getPropertiesComponent(): JPanel = properties.component
}

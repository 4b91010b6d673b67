/*
 * Builds the form section for a Dataproc Spark job and copies what the user entered into a
 * `Job.Builder`. `initMainComponent` lays out rows for the main class or jar, extra jars, archives
 * and arguments in a `MigBlock` that starts hidden. The properties tag editor is not in that block
 * and is handed out separately through `getPropertiesComponent`. `applyToJobBuilder` reads every
 * field when the job is built and fills the Spark job sub-builder, converting each file path with
 * `DataprocFileSelector`.
 */
package com.jetbrains.bigdatatools.dataproc.submit

import com.google.cloud.dataproc.v1.Job
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.ui.components.TagsComponent
import com.jetbrains.bigdatatools.dataproc.data.DataprocDataManager
import com.jetbrains.bigdatatools.dataproc.dependend.drivers.DataprocDriversProvider
import com.jetbrains.bigdatatools.dataproc.ui.component.DataprocFileSelector
import com.jetbrains.bigdatatools.dataproc.ui.component.DataprocUiComponents
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle
import javax.swing.JPanel

class DataprocSparkJobConfBlock(val project: Project,
                                val dataManager: DataprocDataManager,
                                driversProvider: DataprocDriversProvider) : DataprocJobConfBlock() {
  private val mainClassJarFileField = DataprocUiComponents.createMainClassJarField(project, this, driversProvider)
  private val jarFilesField = DataprocUiComponents.createJarsField(project, this, driversProvider)
  private val archiveFilesField = DataprocUiComponents.createArchivesField(project, this, driversProvider)
  private val arguments = DataprocUiComponents.createArgumentsField()
  /**
   * Starts with no tags; its entries become the job's properties map when the job is built.
   */
  private val properties = TagsComponent(emptyList())

  override fun initMainComponent(migPanel: MigPanel) {
    val block = MigBlock(migPanel).apply {
      row(DataprocMessagesBundle.message("job.info.spark.main.class.or.jar"), mainClassJarFileField)
      row(jarFilesField.label, jarFilesField.textField)
      row(archiveFilesField.label, archiveFilesField.textField)
      row(DataprocMessagesBundle.message("job.info.spark.args"), arguments)
    }
    this.block = block
    // The block is created hidden, so it shows only once its visibility is changed.
    this.block?.isVisible = false
  }

  override fun getPropertiesComponent(): JPanel = properties.component

  override fun applyToJobBuilder(builder: Job.Builder) {
    val jobBuilder = builder.sparkJobBuilder
    // Each selected path is converted to a string before being added; an empty selection adds
    // nothing.
    jobBuilder.addAllJarFileUris(jarFilesField.files.map { DataprocFileSelector.fromFilePathToString(it) })
    jobBuilder.addAllArchiveUris(archiveFilesField.files.map { DataprocFileSelector.fromFilePathToString(it) })
    // The text is split on blanks outside double quotes into separate arguments; empty text adds
    // no entry.
    jobBuilder.addAllArgs(ParametersListUtil.parse(arguments.text))
    val mainClassOrJar = DataprocFileSelector.fromFilePathToString(mainClassJarFileField.path)
    // A value with a URI scheme is treated as the main jar, anything else as the main class name
    if (mainClassOrJar.contains("://")) {
      jobBuilder.setMainJarFileUri(mainClassOrJar)
    }
    else {
      jobBuilder.setMainClass(mainClassOrJar)
    }
    // Properties are merged into the builder's map, so any key already present there is
    // overwritten by the tag value.
    jobBuilder.putAllProperties(properties.getValueAsMap())
  }
}

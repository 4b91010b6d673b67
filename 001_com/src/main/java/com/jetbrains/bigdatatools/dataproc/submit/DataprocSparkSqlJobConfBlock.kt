/*
 * Builds the Spark SQL part of a Dataproc job form and copies its values into a Job builder.
 * initMainComponent lays out rows for the query source type, query file, query text and jar files,
 * then leaves the block hidden. applyToJobBuilder reads those inherited fields to set either a
 * query file URI or an inline query list, plus jar URIs and properties.
 */
package com.jetbrains.bigdatatools.dataproc.submit

import com.google.cloud.dataproc.v1.Job
import com.google.cloud.dataproc.v1.QueryList
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.dataproc.data.DataprocDataManager
import com.jetbrains.bigdatatools.dataproc.dependend.drivers.DataprocDriversProvider
import com.jetbrains.bigdatatools.dataproc.ui.component.DataprocFileSelector
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle

class DataprocSparkSqlJobConfBlock(project: Project, dataManager: DataprocDataManager, driversProvider: DataprocDriversProvider) :
  DataprocAbstractQuerylJobConfBlock(project, dataManager, driversProvider) {
  override fun initMainComponent(migPanel: MigPanel) {
    block = MigBlock(migPanel).apply {
      row(DataprocMessagesBundle.message("job.query.source.type"), queryTypeField.component)
      row(queryFileLabel, queryFile)
      row(queryTextLabel, queryText)

      row(jarFilesField.label, jarFilesField.textField)
    }

    block?.isVisible = false
  }

  override fun applyToJobBuilder(builder: Job.Builder) {
    with(builder.sparkSqlJobBuilder) {
      // When the source toggle is selected, only the file path is sent; otherwise the whole text
      // area goes in as one query of the list.
      if (queryTypeField.isSelected()) queryFileUri = DataprocFileSelector.fromFilePathToString(queryFile.path)
      else setQueryList(QueryList.newBuilder().addQueries(queryText.text))

      addAllJarFileUris(jarFilesField.files.map { DataprocFileSelector.fromFilePathToString(it) })
      // The qualifier is needed because inside with, properties would resolve to the builder's own
      // properties map rather than this block's field.
      putAllProperties(this@DataprocSparkSqlJobConfBlock.properties.getValueAsMap())
    }
  }
}

/*
 * Builds the Hive part of a Dataproc job submission form and copies its inputs into a job request.
 * initMainComponent lays out the inherited fields in a block that starts hidden, and
 * applyToJobBuilder later reads those same fields into the builder's Hive section.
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

class DataprocHiveJobConfBlock(project: Project,
                               dataManager: DataprocDataManager,
                               driversProvider: DataprocDriversProvider)
  : DataprocAbstractQuerylJobConfBlock(project, dataManager, driversProvider) {
  override fun initMainComponent(migPanel: MigPanel) {
    block = MigBlock(migPanel).apply {
      row(DataprocMessagesBundle.message("job.query.source.type"), queryTypeField.component)
      row(queryFileLabel, queryFile)
      row(queryTextLabel, queryText)

      row(jarFilesField.label, jarFilesField.textField)

      row(continueOnFailure)
    }

    block?.isVisible = false
  }

  override fun applyToJobBuilder(builder: Job.Builder) {
    // The protobuf nested builder marks the job as a Hive job, and edits through it land in the
    // passed builder.
    val jobBuilder = builder.hiveJobBuilder

    // A selected toggle means the query comes from a file URI; otherwise the typed text becomes a
    // one-entry query list.
    if (queryTypeField.isSelected()) {
      jobBuilder.setQueryFileUri(DataprocFileSelector.fromFilePathToString(queryFile.path))
    }
    else {
      jobBuilder.setQueryList(QueryList.newBuilder().addQueries(queryText.text))
    }

    // An empty jar selection adds no URIs.
    jobBuilder.addAllJarFileUris(jarFilesField.files.map { DataprocFileSelector.fromFilePathToString(it) })
    jobBuilder.setContinueOnFailure(continueOnFailure.isSelected)
    jobBuilder.putAllProperties(properties.getValueAsMap())
  }
}

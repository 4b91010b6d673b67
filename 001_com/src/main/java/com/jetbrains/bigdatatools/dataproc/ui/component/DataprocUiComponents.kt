/*
 * Collects field creation in one place, so each job type builds these fields with the same labels
 * from the message bundle.
 */
package com.jetbrains.bigdatatools.dataproc.ui.component

import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExpandableTextField
import com.jetbrains.bigdatatools.dataproc.dependend.drivers.DataprocDriversProvider
import com.jetbrains.bigdatatools.dataproc.submit.DataprocJobConfBlock
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle

/**
 * The fields the Dataproc job blocks share: the main class or jar, jar and archive lists (files on Google Cloud
 * Storage or uploaded there) and the arguments.
 */
object DataprocUiComponents {
  /**
   * The block parameter is not used; the selector gets the bundle label, the project and the
   * drivers provider.
   */
  @Suppress("UNUSED_PARAMETER")
  fun createMainClassJarField(project: Project, block: DataprocJobConfBlock, driversProvider: DataprocDriversProvider) =
    DataprocFileSelector(DataprocMessagesBundle.message("job.info.spark.main.class.or.jar"), project, driversProvider)

  /**
   * The multi-selector takes two bundle strings, a dialog title and a field label; block is again
   * unused.
   */
  @Suppress("UNUSED_PARAMETER")
  fun createJarsField(project: Project, block: DataprocJobConfBlock, driversProvider: DataprocDriversProvider) =
    DataprocFileMultiSelector(DataprocMessagesBundle.message("job.info.jars.title"), DataprocMessagesBundle.message("job.info.jars"),
                              project, driversProvider)

  /**
   * Built like the jars field, but with the archive title and label.
   */
  @Suppress("UNUSED_PARAMETER")
  fun createArchivesField(project: Project, block: DataprocJobConfBlock, driversProvider: DataprocDriversProvider) =
    DataprocFileMultiSelector(DataprocMessagesBundle.message("job.info.archives.title"), DataprocMessagesBundle.message("job.info.archives"),
                              project, driversProvider)

  /**
   * A plain expandable text field, with no label or validation of its own.
   */
  fun createArgumentsField() = ExpandableTextField()
}

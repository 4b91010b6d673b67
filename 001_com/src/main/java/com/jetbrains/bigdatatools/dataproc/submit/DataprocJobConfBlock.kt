package com.jetbrains.bigdatatools.dataproc.submit

import com.google.cloud.dataproc.v1.Job
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import javax.swing.JPanel

/**
 * The part of a Dataproc job form that one job type adds: its rows (a block of the form's panel, hidden until the
 * type is chosen), its properties table, and what it sets on the job.
 */
abstract class DataprocJobConfBlock {
  var block: MigBlock? = null

  abstract fun initMainComponent(migPanel: MigPanel)

  abstract fun getPropertiesComponent(): JPanel

  abstract fun applyToJobBuilder(builder: Job.Builder)
}

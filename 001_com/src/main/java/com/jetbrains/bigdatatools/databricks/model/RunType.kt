/*
 * Enumerates three run kinds: JOB_RUN, WORKFLOW_RUN and SUBMIT_RUN.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class RunType {
  JOB_RUN,

  WORKFLOW_RUN,

  SUBMIT_RUN
}

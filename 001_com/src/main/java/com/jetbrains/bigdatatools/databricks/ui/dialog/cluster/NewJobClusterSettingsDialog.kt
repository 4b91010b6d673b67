/*
 * A JSON editing dialog for a NewJobCluster that sets its title and then initializes itself.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.cluster

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.databricks.model.NewJobCluster
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

/**
 * default.javaClass is the runtime class of the given value, so edits are parsed back into that
 * exact class.
 */
class NewJobClusterSettingsDialog(project: Project, default: NewJobCluster) : JsonEditDialog<NewJobCluster>(project,
                                                                                                            default,
                                                                                                            default.javaClass) {


  init {
    title = DbMessagesBundle.message("dialog.add.cluster.title")
    // Called after the title is set; this builds the panel and runs the first validation.
    init()
  }

}

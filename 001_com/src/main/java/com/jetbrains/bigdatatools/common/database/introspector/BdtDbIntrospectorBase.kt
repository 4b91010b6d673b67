/*
 * Gets or creates a data source for this connection in projects, using the driver name, comment,
 * icon and connection data that subclasses supply. initDataSource handles the given project, or
 * every open project when it is null, then listens for project openings so later projects get one
 * too.
 */
package com.jetbrains.bigdatatools.common.database.introspector

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.jetbrains.bigdatatools.common.database.BdtDatabaseUtil
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.updater.BDTPluginUtil
import com.jetbrains.bigdatatools.util.invokeLater

import javax.swing.Icon

abstract class BdtDbIntrospectorBase : BdtDbIntrospector, Disposable {
  protected abstract fun getDbDriverName(): String
  protected abstract fun getDbDriverComment(): String
  protected abstract fun getDbDriverIcon(): Icon
  protected abstract fun getConnectionData(): ConnectionData

  protected fun initDataSource(project: Project?) {
    if (!BDTPluginUtil.isDatabaseEnabled()) return

    val projectManager = ProjectManager.getInstance()
    (project?.let { listOf(it) } ?: projectManager.openProjects.toList())
      .forEach {
        initDataSourceForProject(it)
      }

    val projectListener = object : ProjectManagerListener {
      override fun projectOpened(project: Project) {
        initDataSourceForProject(project)
      }
    }
    // Connecting with this as parent ends the subscription when the introspector is disposed; the
    // listener is added even when a single project was passed in.
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(ProjectManager.TOPIC, projectListener)
  }


  /**
   * Public and also called from the listener, so it repeats the enabled check; the data source
   * call itself is deferred through invokeLater.
   */
  fun initDataSourceForProject(project: Project) {
    if (!BDTPluginUtil.isDatabaseEnabled()) return
    invokeLater {
      BdtDatabaseUtil.getOrCreateDataSource(
        project, getConnectionData().innerId, getConnectionData().name,
        getDbDriverName(), getDbDriverIcon(), getDbDriverComment()
      )
    }
  }
}

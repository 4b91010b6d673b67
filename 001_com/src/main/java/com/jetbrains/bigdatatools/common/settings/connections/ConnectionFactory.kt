/*
 * A connection group that also builds connection data: createBlankData tags newData() with this
 * group's id and marks it per-project when a project is passed, unless told otherwise.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.openapi.project.Project
import javax.swing.Icon

abstract class ConnectionFactory<D : ConnectionData>(id: String, name: String, icon: Icon?, parentGroupId: String? = null)
  : ConnectionGroup(id, name, icon, parentGroupId) {
  abstract fun newData(): D

  fun createBlankData(project: Project? = null, isPerProject: Boolean = project != null): D = newData().also {
    it.groupId = id
    it.isPerProject = isPerProject
  }
}

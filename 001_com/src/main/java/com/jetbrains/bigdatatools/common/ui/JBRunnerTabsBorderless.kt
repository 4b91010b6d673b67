package com.jetbrains.bigdatatools.common.ui

import com.intellij.execution.ui.layout.impl.JBRunnerTabs
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import javax.swing.BorderFactory

/**
 * Tabs of a tool window page, drawn without a border of their own.
 */
class JBRunnerTabsBorderless(project: Project, parentDisposable: Disposable) : JBRunnerTabs(project, parentDisposable) {
  init {
    component.border = BorderFactory.createEmptyBorder()
  }
}

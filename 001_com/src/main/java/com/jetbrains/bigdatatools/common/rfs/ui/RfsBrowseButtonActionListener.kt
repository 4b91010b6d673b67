/*
 * Holds the project, a preselected driver and path, a chooser descriptor and the driver list for a
 * browse button's action listener.
 */
package com.jetbrains.bigdatatools.common.rfs.ui

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

class RfsBrowseButtonActionListener(private val project: Project,
                                    private val preselectedDriver: Driver,
                                    private val preselectedPath: String,
                                    private val descriptor: RfsChooserDescriptor,
                                    private val drivers: List<Driver>) : ActionListener {

  override fun actionPerformed(e: ActionEvent?) {
  }
}

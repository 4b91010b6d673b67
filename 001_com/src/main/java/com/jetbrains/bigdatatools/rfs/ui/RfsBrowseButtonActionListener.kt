/*
 * Handles a browse button press by opening a remote file chooser. The chooser is set up with the
 * project, descriptor and driver filter. The previously expanded paths are passed to it, and the
 * chosen files go to the callback.
 */
package com.jetbrains.bigdatatools.rfs.ui

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import kotlin.reflect.KFunction

class RfsBrowseButtonActionListener(
  private val expandedStateProvider: KFunction<List<RfsCachedPath>>,
  private val project: Project,
  private val descriptor: RfsChooserDescriptor,
  private val driverFilter: (Driver) -> Boolean,
  private val callback: (List<FileInfo>) -> Unit
) : ActionListener {
  override fun actionPerformed(e: ActionEvent?) {
    // The reflective function is cast to a no-argument function and invoked on every press, so the
    // expanded paths are read fresh each time.
    @Suppress("UNCHECKED_CAST")
    RfsFileChooser(project, descriptor, driverFilter).choose((expandedStateProvider as () -> List<RfsCachedPath>).invoke()).also(callback)
  }
}

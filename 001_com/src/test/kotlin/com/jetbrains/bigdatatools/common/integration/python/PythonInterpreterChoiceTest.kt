/*
 * Checks that a Python interpreter path set on the chooser survives the chooser's own search for
 * interpreters. The project folder holds a minimal virtual environment, so the search has
 * something to list. The chosen path lies in another folder where no file was created. The test
 * waits until the environment appears, then checks that the choice is unchanged and listed only
 * once.
 */
package com.jetbrains.bigdatatools.common.integration.python

import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.python.sdk.add.PySdkPathChoosingComboBox
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

class PythonInterpreterChoiceTest {
  @Test
  fun `choosing a Python interpreter keeps it`() {
    val folder = Files.createTempDirectory("python-choice")
    val venvPython = Files.createDirectories(folder.resolve("venv/bin")).resolve("python")
    Files.writeString(venvPython, "#!/bin/sh\n").toFile().setExecutable(true)
    // A pyvenv.cfg beside bin is what marks a folder as a Python virtual environment. Its home
    // line names the base interpreter's folder.
    Files.writeString(folder.resolve("venv/pyvenv.cfg"), "home = /usr/bin\n")
    val project = HostProjects.openProject(folder)
    val python = Files.createTempDirectory("other").resolve("bin/python3").toString()
    // Chosen before the search for interpreters ends: the choice is applied again once they are listed.
    val chooser = onEdt {
      // The path is set as soon as the component is created, while the search is still running.
      BdtPythonIntegration.getInstance()!!.createPySdChoosingComponent(project).apply { selectedSdkPath = python }
    }
    val comboBox = chooser.getComponent() as PySdkPathChoosingComboBox
    // Seeing the environment listed shows that the search has delivered its results. The combo box
    // is read on the event thread because it is a Swing component.
    waitFor("the project's virtual environment to be listed") { onEdt { comboBox.items.any { it.homePath == venvPython.toString() } } }
    assertEquals(python, onEdt { chooser.selectedSdkPath })
    // The chosen path appears exactly once, so it was not added a second time when the results
    // arrived.
    assertEquals(1, onEdt { comboBox.items.count { it.homePath == python } })
  }
}

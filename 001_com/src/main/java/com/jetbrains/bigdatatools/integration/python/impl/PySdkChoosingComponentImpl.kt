/*
 * Wraps a Python interpreter combo box that starts with the configured SDKs in preferred order and
 * is extended in the background with interpreters found for the project. The selection is exposed
 * as a home path, and setting an unknown path adds a detected entry for it.
 */
package com.jetbrains.bigdatatools.integration.python.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.integration.python.PySdkChoosingComponent
import com.jetbrains.python.sdk.PreferredSdkComparator
import com.jetbrains.python.sdk.PyDetectedSdk
import com.jetbrains.python.sdk.findAllPythonSdks
import com.jetbrains.python.sdk.PythonSdkUtil
import com.jetbrains.python.sdk.add.PySdkPathChoosingComboBox
import com.jetbrains.python.sdk.add.addInterpretersAsync
import java.nio.file.Paths

class PySdkChoosingComponentImpl(project: Project) : PySdkChoosingComponent {
  override val component = PySdkPathChoosingComboBox(PythonSdkUtil.getAllSdks().sortedWith(PreferredSdkComparator()).toMutableList())

  override var selectedSdkPath: String
    get() = component.selectedSdk?.homePath ?: ""
    set(sdkPath) {
      var sdk = component.items.find { it.homePath == sdkPath }
      if (sdk == null) {
        sdk = PyDetectedSdk(sdkPath)
        component.childComponent.addItem(sdk)
      }
      component.childComponent.selectedItem = sdk
    }

  init {
    // The block returns the entries to append: detected SDKs not already listed, plus an
    // empty-path detected entry, minus any that match the current selection.
    addInterpretersAsync(component) {
      val path = project.basePath?.let { Paths.get(FileUtil.toCanonicalPath(FileUtil.toCanonicalPath(it))) }
      val foundSdks = findAllPythonSdks(path)
      val existsPaths = component.items.mapNotNull { it.homePath }

      val detectedSdks = foundSdks
        .sortedWith(PreferredSdkComparator())
        .filterNot { it.homePath in existsPaths }

      val extraSdks = listOf(PyDetectedSdk(""))
        .filterNot { it.homePath in existsPaths }

      (detectedSdks + extraSdks).filterNot { it.homePath == selectedSdkPath }.distinct()
    }
  }
}

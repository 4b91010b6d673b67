/*
 * Backs the interpreter chooser with a combo box that starts with the configured SDKs and adds
 * detected interpreters in the background. A path set before that loading finishes is kept in
 * cachedSelectedPath. The completion callback then applies it and sets isInited, so later
 * assignments apply directly. Choosing a path that is absent from the list adds it on top as a
 * detected entry.
 */
package com.jetbrains.bigdatatools.common.integration.python.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.common.integration.python.PySdkChoosingComponent
import com.jetbrains.python.sdk.PreferredSdkComparator
import com.jetbrains.python.sdk.PyDetectedSdk
import com.jetbrains.python.sdk.findAllPythonSdks
import com.jetbrains.python.sdk.PythonSdkUtil
import com.jetbrains.python.sdk.add.addInterpretersAsync
import com.jetbrains.python.sdk.add.PySdkPathChoosingComboBox
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent

@Suppress("UnstableApiUsage")
class PySdkChoosingComponentImpl(project: Project) : PySdkChoosingComponent {
  /**
   * Becomes true only in the completion callback of the background load.
   */
  private val isInited = AtomicBoolean(false)
  private var cachedSelectedPath: String? = null
  private val comboBox = PySdkPathChoosingComboBox(PythonSdkUtil.getAllSdks().sortedWith(PreferredSdkComparator()).toMutableList())

  /**
   * Reads back an empty string when nothing is selected.
   */
  override var selectedSdkPath: String
    get() = comboBox.selectedSdk?.homePath ?: ""
    set(sdkPath: String) {
      // Remembered so the selection can be re-applied once the interpreters are loaded
      if(!isInited.get()) {
        cachedSelectedPath = sdkPath
      }
      choosePathInForm(sdkPath)
    }

  private fun choosePathInForm(sdkPath: String){
    // For example, setting /usr/bin/python3 when no listed SDK has that home path adds a new entry
    // for it, so any path can be shown.
    var selectedSdk = comboBox.items.firstOrNull { it.homePath == sdkPath }
    if (selectedSdk == null) {
      selectedSdk = PyDetectedSdk(sdkPath)
      comboBox.addSdkItemOnTop(selectedSdk)
    }
    comboBox.selectedSdk = selectedSdk
  }

  init {
    addInterpretersAsync(comboBox, {
      val path = project.basePath?.let { Paths.get(FileUtil.toCanonicalPath(FileUtil.toCanonicalPath(it))) }
      val foundSdks = findAllPythonSdks(path)
      // Paths already listed, and the current selection, are dropped so that loading adds no
      // duplicates.
      val existsPaths = comboBox.items.mapNotNull { it.homePath }
      (foundSdks.sortedWith(PreferredSdkComparator()).filterNot { existsPaths.contains(it.homePath) } +
       listOf<Sdk>(PyDetectedSdk("")).filterNot { existsPaths.contains(it.homePath) }).filterNot {
        it.homePath == selectedSdkPath
      }.distinct()
    },
    {
      isInited.set(true)
      if(cachedSelectedPath != null) {
        cachedSelectedPath?.let { choosePathInForm(it) }
        cachedSelectedPath = null
      }
    })
  }


  override fun getComponent(): JComponent {
    return comboBox
  }
}

// Stand-in for the IDE host, written from this project's calls.
package com.jetbrains.python.sdk.add

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ComboBox
import com.jetbrains.python.sdk.PyDetectedSdk
import java.awt.BorderLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.SwingUtilities

/** A combo box of interpreters with a button to pick one from disk. */
class PySdkPathChoosingComboBox(sdks: List<Sdk> = emptyList()) : JPanel(BorderLayout()) {
  val childComponent: ComboBox<Sdk> = ComboBox(DefaultComboBoxModel(java.util.Vector(sdks)))

  init {
    add(childComponent, BorderLayout.CENTER)
    add(JButton("...").apply {
      addActionListener {
        // Any file may be chosen here; the Python plug-in's chooser accepts only interpreter
        // paths.
        val chooser = JFileChooser()
        if (chooser.showOpenDialog(this@PySdkPathChoosingComboBox) == JFileChooser.APPROVE_OPTION) {
          val sdk = PyDetectedSdk(chooser.selectedFile.absolutePath)
          addSdkItemOnTop(sdk)
          selectedSdk = sdk
        }
      }
    }, BorderLayout.EAST)
  }

  val items: List<Sdk>
    get() = (0 until childComponent.itemCount).map { childComponent.getItemAt(it) }

  var selectedSdk: Sdk?
    get() = childComponent.selectedItem as? Sdk
    set(value) {
      childComponent.selectedItem = value
    }

  fun addSdkItemOnTop(sdk: Sdk) {
    childComponent.insertItemAt(sdk, 0)
  }

  fun addSdkItem(sdk: Sdk) {
    childComponent.addItem(sdk)
  }
}

fun addInterpretersAsync(sdkComboBox: PySdkPathChoosingComboBox, sdkObtainer: () -> List<Sdk>) =
  addInterpretersAsync(sdkComboBox, sdkObtainer) {}

/** Runs sdkObtainer on a pooled thread, adds what it finds on the EDT, then calls onAdded. */
fun addInterpretersAsync(sdkComboBox: PySdkPathChoosingComboBox, sdkObtainer: () -> List<Sdk>, onAdded: () -> Unit) {
  ApplicationManager.getApplication().executeOnPooledThread(Runnable {
    val sdks = try {
      sdkObtainer()
    }
    catch (t: Throwable) {
      emptyList()
    }
    SwingUtilities.invokeLater {
      sdks.forEach { sdkComboBox.addSdkItem(it) }
      onAdded()
    }
  })
}

/*
 * Connects the editor's openDependencies event to the dependency settings dialog. A listener is
 * added to the editor on construction and removed on dispose. When fired, it resolves the editor's
 * file, config id, note connection and driver in turn.
 */
package com.intellij.bigdatatools.zeppelin.dependency.action

import com.intellij.bigdatatools.zeppelin.components.instance.ZeppelinConnectionManager
import com.intellij.bigdatatools.zeppelin.dependency.ui.DependencySettingsDialog
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.editor.listener.ZeppelinEditorActionListener
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.openapi.Disposable

class OpenDependencySettingHandler(val zepEditor: ZeppelinEditor) : Disposable {

  val listener: ZeppelinEditorActionListener = object : ZeppelinEditorActionListener {
    override fun openDependencies() {
      val project = zepEditor.project
      // Each lookup returns silently on null, so a missing file, config, connection or driver
      // shows nothing.
      val file = zepEditor.sourceEditor.file ?: return
      val configId = ZeppelinFileUtil.getConfigId(file) ?: return
      val connection = ZeppelinConnectionManager.getNoteConnectionByEditor(zepEditor) ?: return
      // A known but disconnected connection also stops here without opening the dialog.
      if (!connection.isConnected) return
      val driver = ZeppelinDriverManager.getDriver(project, configId) ?: return
      DependencySettingsDialog.showDialog(driver, project)
    }
  }

  init {
    zepEditor.addActionListener(listener)
  }

  override fun dispose() {
    zepEditor.removeActionListener(listener)
  }
}

/*
 * Adds a listener to the editor when created and removes it in dispose, so dispose has to run for
 * the listener to be detached. On a request to open interpreter settings, it finds the note's
 * connection id and that connection's settings manager, then shows the dialog on the event thread.
 * Without an id or a manager, nothing happens.
 */
package com.intellij.bigdatatools.zeppelin.interpreters.components

import com.intellij.bigdatatools.zeppelin.components.service.ZeppelinInterpreterSettingsManager
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.editor.listener.ZeppelinEditorActionListener
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.interpreter.InterpreterSettingsDialog
import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.util.invokeLater
import javax.swing.JComponent

/**
 * Opens the interpreter settings of the connection the editor's note runs on.
 */
class InterpretersActionsHandler(private val zeppelinEditor: ZeppelinEditor) : Disposable {
  private val listener = object : ZeppelinEditorActionListener {
    override fun openInterpreterSettings(contextComponent: JComponent?) {
      val configId = ZeppelinFileUtil.getConfigId(zeppelinEditor.file) ?: return
      val manager = ZeppelinInterpreterSettingsManager.getInstance(zeppelinEditor.project, configId) ?: return
      invokeLater { InterpreterSettingsDialog.showDialog(manager) }
    }
  }

  init {
    zeppelinEditor.addActionListener(listener)
  }

  override fun dispose() {
    zeppelinEditor.removeActionListener(listener)
  }
}

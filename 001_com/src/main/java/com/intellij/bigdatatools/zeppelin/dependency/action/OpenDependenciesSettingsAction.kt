/*
 * Toolbar action that asks the Zeppelin editor to open dependency settings, and is visible only
 * when Java support is available.
 */
package com.intellij.bigdatatools.zeppelin.dependency.action

import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.editor.actions.toolbar.ZeppelinEditorDumbAwareAction
import com.intellij.bigdatatools.zeppelin.utils.PluginSupport
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent

class OpenDependenciesSettingsAction(zeppelinEditor: ZeppelinEditor)
  : ZeppelinEditorDumbAwareAction(zeppelinEditor, ZeppelinEditor.ActionsIds.OPEN_DEPENDENCIES, ZepMessagesBundle.message("action.show.dependencies"),
                                  ZepMessagesBundle.message("action.show.dependencies"), AllIcons.Actions.ModuleDirectory) {

  override fun actionPerformed(e: AnActionEvent) {
    super.actionPerformed(e)
    // Fires openDependencies on the editor's action listeners, such as the one registered by
    // OpenDependencySettingHandler.
    editor.actionNotify { it.openDependencies() }
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    val presentation = e.presentation
    // An action already hidden by the base update stays hidden; Java support can only hide it
    // further, never show it.
    presentation.isVisible = presentation.isVisible && PluginSupport.isJavaSupport
  }

  override fun startInTransaction(): Boolean = true
}

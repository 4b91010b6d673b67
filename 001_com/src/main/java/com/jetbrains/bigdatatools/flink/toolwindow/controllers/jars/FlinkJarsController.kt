/*
 * Table of the jars on the cluster, backed by dataManager.jars, with a toolbar action that uploads
 * a local file. The upload runs on a pooled thread rather than the UI thread. Any failure is
 * reported back on the event dispatch thread in an error dialog.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.controllers.jars

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.model.FlinkJar
import com.jetbrains.bigdatatools.flink.toolwindow.config.FlinkToolWindowSettings
import com.jetbrains.bigdatatools.flink.util.FlinkMessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import kotlin.reflect.KProperty1

/**
 * The jars uploaded to the cluster, with an action that uploads one more.
 */
class FlinkJarsController(private val project: Project, private val dataManager: FlinkDataManager) : AbstractTableController<FlinkJar>() {
  init {
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = FlinkToolWindowSettings.getInstance().jarsColumnSettings

  override fun getRenderableColumns(): List<KProperty1<FlinkJar, *>> = FlinkJar.renderableColumns

  override fun getDataModel(): ObjectDataModel<FlinkJar> = dataManager.jars

  override fun getAdditionalActions(): List<AnAction> = listOf(
    object : DumbAwareAction(FlinkMessagesBundle.message("action.upload.jar"), null, AllIcons.Actions.Upload) {
      override fun actionPerformed(e: AnActionEvent) {
        // The chooser runs on the UI thread; null means the user cancelled, and nothing is
        // uploaded.
        val file = FileChooser.chooseFile(FileChooserDescriptorFactory.createSingleFileDescriptor(), project, null) ?: return
        executeOnPooledThread {
          try {
            // Any Throwable from the upload, not just an Exception, ends up in the catch below.
            dataManager.uploadJar(file.path)
          }
          catch (t: Throwable) {
            runInEdt {
              // Shows the cause's message if there is one, else the throwable's own message, else
              // its toString(), so the dialog never gets null text.
              Messages.showErrorDialog(project, t.cause?.message ?: t.message ?: t.toString(),
                                       FlinkMessagesBundle.message("action.upload.jar"))
            }
          }
        }
      }
    })
}

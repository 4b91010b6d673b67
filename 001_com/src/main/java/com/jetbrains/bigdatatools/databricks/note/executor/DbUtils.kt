/*
 * Runs work on a pooled thread and reports any exception in an error dialog on the UI thread via
 * invokeLater.
 */
package com.jetbrains.bigdatatools.databricks.note.executor

import com.intellij.bigdatatools.notebooks.core.api.executor.PresentableException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.invokeLater
import com.jetbrains.bigdatatools.common.util.toPresentableText

object DbUtils {
  fun onPooledThreadWithErrorMessageHandle(project: Project, body: () -> Unit) {
    executeOnPooledThread {
      try {
        body()
      }
      catch (t: PresentableException) {
        invokeLater {
          Messages.showErrorDialog(project, t.message, MessagesBundle.message("server.error.title"))
        }
      }
      catch (t: Throwable) {
        invokeLater {
          Messages.showErrorDialog(project, t.toPresentableText(), MessagesBundle.message("server.error.title"))
        }
      }
    }
  }
}

/*
 * Shows an exception notification in the given project for a failed consumer start, together with
 * the localized start-consumer error message.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

internal class StartConsumeErrorAction(private val project: Project, private val throwable: Throwable) : () -> Unit {
  override fun invoke() {
    RfsNotificationUtils.showExceptionMessage(project, throwable, KafkaMessagesBundle.message("error.start.consumer"))
  }
}

/*
 * Turns field validation failures into one ConnectionError with a generic message, putting each
 * failure's text on its own line.
 */
package com.jetbrains.bigdatatools.common.settings.defaultui

import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.bigdatatools.common.util.MessagesBundle

fun connectionError(validationErrors: List<ValidationInfo>): ConnectionError =
  ConnectionError(null, MessagesBundle.message("connection.error.validation"), validationErrors.joinToString("\n") { it.message })

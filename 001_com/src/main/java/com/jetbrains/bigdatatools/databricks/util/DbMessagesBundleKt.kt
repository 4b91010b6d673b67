/*
 * Defines the bundle path that DbMessagesBundle and its key annotations use.
 */
@file:JvmName("DbMessagesBundleKt")

package com.jetbrains.bigdatatools.databricks.util

import org.jetbrains.annotations.NonNls

@NonNls
internal const val BUNDLE = "messages.DatabricksBundle"

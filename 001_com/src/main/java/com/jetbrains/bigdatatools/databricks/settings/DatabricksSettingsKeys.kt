/*
 * Declares the modification key for the token field, labelled with a localized string from the
 * message bundle.
 */
package com.jetbrains.bigdatatools.databricks.settings

import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

object DatabricksSettingsKeys {
  val TOKEN_FIELD = ModificationKey(DbMessagesBundle.message("settings.token"))
}

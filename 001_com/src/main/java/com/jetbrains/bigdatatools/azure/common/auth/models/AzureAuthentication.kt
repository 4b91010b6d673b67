/*
 * Lists the Azure authentication methods as renderable entities, each pairing a stored id with a
 * localized title. Lookup by id falls back to the account method, and a subset of ids is exposed
 * as the supported choices.
 */
package com.jetbrains.bigdatatools.azure.common.auth.models

import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity

enum class AzureAuthentication(override val id: String, override val title: String) : RenderableEntity {
  AZURE_ACCOUNT("AZURE_ACCOUNT", AzureMessagesBundle.message("auth.type.account")),
  AZURE_PLUGIN("AZURE_PLUGIN", AzureMessagesBundle.message("auth.type.azure.plugin")),
  /**
   * From here on the ids are descriptive phrases that differ from the constant names, so stored
   * values must match these exact strings.
   */
  USERNAME_AND_KEY("By username and key", AzureMessagesBundle.message("auth.type.username.key.desc")),
  CONNECTION_STRING("By connection string", AzureMessagesBundle.message("auth.type.connection.string.desc")),
  SAS_TOKEN("By SAS token", AzureMessagesBundle.message("auth.type.sas.desc")),
  BASIC_AUTH("By basic auth username and password", AzureMessagesBundle.message("auth.type.basic.desc")),
  ;

  companion object {
    fun findById(id: String): AzureAuthentication {
      // An unknown or empty id resolves to AZURE_ACCOUNT instead of failing.
      return values().firstOrNull { it.id == id } ?: AZURE_ACCOUNT
    }

    /**
     * Leaves out AZURE_PLUGIN and BASIC_AUTH, and the array keeps this listing order.
     */
    val supportedValueIds = listOf(
      AZURE_ACCOUNT,
      USERNAME_AND_KEY,
      CONNECTION_STRING,
      SAS_TOKEN
    ).map { it.id }.toTypedArray()
  }
}

/*
 * Lists the authentication modes, each with a stable id for lookup and a localized title for
 * display.
 */
package com.jetbrains.bigdatatools.gcloud.auth

import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle
import org.jetbrains.annotations.Nls

enum class GcloudAuthType(val id: String, @Nls val title: String) {
  ACCOUNT("ACCOUNT", GcloudMessagesBundle.message("auth.type.account")),
  CREDENTIAL_FILE("CREDENTIAL_FILE", GcloudMessagesBundle.message("auth.type.file")),
  ANON("ANON", GcloudMessagesBundle.message("auth.type.anon"));

  companion object {
    /**
     * Matches on the id string, and a null or unknown id falls back to CREDENTIAL_FILE, so
     * findById("OTHER") returns CREDENTIAL_FILE.
     */
    fun findById(id: String?): GcloudAuthType = entries.firstOrNull { it.id == id } ?: CREDENTIAL_FILE
  }
}

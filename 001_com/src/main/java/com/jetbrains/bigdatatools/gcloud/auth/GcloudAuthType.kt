/*
 * Names the Google Cloud auth kinds with a stable id and a localized title; findById maps a stored
 * id back, falling back to CREDENTIAL_FILE for null or unknown ids.
 */
package com.jetbrains.bigdatatools.gcloud.auth

import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle

import org.jetbrains.annotations.Nls

/**
 * @param title presentable name of auth type
 */
enum class GcloudAuthType(val id: String, @Nls val title: String) {
  ACCOUNT("ACCOUNT", GcloudMessagesBundle.message("auth.type.account")),
  CREDENTIAL_FILE("CREDENTIAL_FILE", GcloudMessagesBundle.message("auth.type.file")),
  ANON("ANON", GcloudMessagesBundle.message("auth.type.anon"));

  companion object {
    fun findById(id: String?): GcloudAuthType = values().firstOrNull { it.id == id } ?: CREDENTIAL_FILE
  }
}

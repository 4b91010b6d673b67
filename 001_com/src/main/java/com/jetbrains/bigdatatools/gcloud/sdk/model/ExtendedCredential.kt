/*
 * Bundles a Credential object with OAuth2 fields that use Moshi's snake_case key mapping; the
 * access token and token are nullable, and the other fields are required.
 */
package com.jetbrains.bigdatatools.gcloud.sdk.model

import com.google.api.client.auth.oauth2.Credential
import com.squareup.moshi.Json

data class ExtendedCredential(
  val credential: Credential,
  @Json(name = "access_token") val accessToken: String?,
  @Json(name = "client_id") val clientId: String,
  @Json(name = "client_secret") val clientSecret: String,
  @Json(name = "refresh_token") val refreshToken: String,
  val token: String?
)

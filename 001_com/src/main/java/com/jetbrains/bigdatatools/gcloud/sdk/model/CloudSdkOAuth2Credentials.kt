/*
 * Moshi maps snake_case OAuth2 JSON keys onto these properties, and only the access token and
 * token may be null.
 */
package com.jetbrains.bigdatatools.gcloud.sdk.model

import com.squareup.moshi.Json

data class CloudSdkOAuth2Credentials(
  @Json(name = "access_token") val accessToken: String?,
  @Json(name = "client_id") val clientId: String,
  @Json(name = "client_secret") val clientSecret: String,
  @Json(name = "refresh_token") val refreshToken: String,
  val token: String?
)

/*
 * Docker image URL with nested basic-auth credentials, mapped by Moshi under basic_auth.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class DockerImage(
  @Json(name = "url")
  val url: String = "",
  @Json(name = "basic_auth")
  val basic_auth: DockerBasicAuth = DockerBasicAuth())

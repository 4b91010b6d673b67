/*
 * Username and password credentials, mapped by Moshi to matching JSON keys.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class DockerBasicAuth(
  @Json(name = "username")
  val username: String = "",
  @Json(name = "password")
  val password: String = "")

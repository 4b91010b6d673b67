/*
 * Holds per-component version strings that Moshi reads from JSON; each is nullable, so a missing
 * component key does not fail parsing.
 */
package com.jetbrains.bigdatatools.gcloud.sdk.model

import com.google.cloud.tools.appengine.operations.cloudsdk.serialization.CloudSdkVersion
import com.squareup.moshi.Json

data class CloudSdkVersionInfo(
  @Json(name = "Google Cloud SDK") val googleCloudSdk: String?,
  val core: String?,
  val gsutil: String?,
  val alpha: String?,
  val beta: String?,
  val minikube: String?,
  val kubectl: String?,
  val skaffold: String?,
  @Json(name = "app-engine-java") val appEngineJava: String?,
) {
  /**
   * Strips one leading "v" before parsing, so "v412.0.0" becomes CloudSdkVersion("412.0.0"); this
   * is null when the Google Cloud SDK key is missing.
   */
  val sdkVersion: CloudSdkVersion? get() = googleCloudSdk?.removePrefix("v")?.let { CloudSdkVersion(it) }
}

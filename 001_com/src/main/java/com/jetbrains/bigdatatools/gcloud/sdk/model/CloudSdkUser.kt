package com.jetbrains.bigdatatools.gcloud.sdk.model

/**
 * One account of `gcloud auth list --format json`: the active one has the status "ACTIVE".
 */
data class CloudSdkUser(val account: String, val status: String? = null) {
  val isActive: Boolean get() = status == "ACTIVE"
}

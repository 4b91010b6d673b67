/*
 * Holds Google Cloud connection settings and a migration step that switches credential-file
 * authentication to anonymous access when no credential file location is set.
 */
package com.jetbrains.bigdatatools.gcloud.connection

import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthType

abstract class GCloudData(name: String) : RemoteFsDriverProvider(name) {

  var projectId: String? = null
  var authType: String? = GcloudAuthType.CREDENTIAL_FILE.id
  var jsonLocation: String? = null

  override fun migrate() {
    val currentAuthType = GcloudAuthType.findById(authType)
    if (currentAuthType == GcloudAuthType.CREDENTIAL_FILE) {
      // A null, empty or whitespace-only location counts as missing.
      if (jsonLocation.isNullOrBlank()) {
        authType = GcloudAuthType.ANON.id
      }
    }
  }
}

/*
 * Builds a fixed Google Cloud credentials provider for a connection, choosing the credential
 * source from the connection's auth type. Account credentials come from the shared auth manager,
 * file credentials are read from a JSON key and scoped to cloud-platform, and anonymous access
 * uses empty credentials.
 */
package com.jetbrains.bigdatatools.gcloud.auth

import com.google.api.gax.core.FixedCredentialsProvider
import com.google.auth.oauth2.GoogleCredentials
import com.google.cloud.NoCredentials
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.exception.BdtConfigurationException
import com.jetbrains.bigdatatools.gcloud.connection.GCloudData
import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

object GcloudAuthFactory {
  fun createCredentialProvider(
    project: Project?,
    connectionData: GCloudData,
    byUser: Boolean): FixedCredentialsProvider {
    val credentials = when (GcloudAuthType.findById(connectionData.authType)) {
      GcloudAuthType.ACCOUNT -> {
        val credentials = GcloudAuthManager.getInstance().getCredentials(project, byUser)
        // Refreshing here renews an expired token before the provider is handed out, rather than
        // leaving it to the first call.
        credentials.refreshIfExpired()
        credentials
      }
      GcloudAuthType.CREDENTIAL_FILE -> {
        val location = connectionData.jsonLocation
        // A null or nonexistent path goes to the else branch, which raises a configuration error
        // naming the path, or "null" when none is set.
        if (location != null && File(location).exists()) {
          val credentials = BufferedInputStream(FileInputStream(connectionData.jsonLocation ?: ""))
            .use { GoogleCredentials.fromStream(it) }
            .createScoped(listOf("https://www.googleapis.com/auth/cloud-platform"))
          credentials.refreshIfExpired()
          credentials
        }
        else {
          throw BdtConfigurationException(GcloudMessagesBundle.message("login.auth.json.does.not.exists",
                                                                       connectionData.jsonLocation ?: "null"))
        }
      }
      GcloudAuthType.ANON -> NoCredentials.getInstance()
    }

    // The provider hands back this same credentials object on every request.
    return FixedCredentialsProvider.create(credentials)
  }
}

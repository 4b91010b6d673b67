/*
 * Runs gcloud auth and config commands through a GCloudSdkService and turns their text output into
 * models. The auth list JSON becomes CloudSdkUser entries, and the auth describe JSON becomes an
 * ExtendedCredential holding a GoogleCredential and its raw fields. Its transport is shared with
 * credentials built by GcloudAuthManager and is shut down on dispose. Install and update run as
 * blocking modal tasks.
 */
package com.jetbrains.bigdatatools.gcloud.auth

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.jackson.JacksonFactory
import com.google.cloud.tools.appengine.operations.cloudsdk.internal.args.GcloudArgs
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwingModalTaskWithCancelableBackground
import com.jetbrains.bigdatatools.gcloud.sdk.GCloudSdkService
import com.jetbrains.bigdatatools.gcloud.sdk.model.CloudSdkOAuth2Credentials
import com.jetbrains.bigdatatools.gcloud.sdk.model.CloudSdkUser
import com.jetbrains.bigdatatools.gcloud.sdk.model.ExtendedCredential
import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle

import kotlin.text.isBlank

class GcloudSdkAuthWrapper : Disposable {
  private val jsonFactory = JacksonFactory()
  /**
   * Public so callers can route token refresh through it; it lives until dispose.
   */
  val transport = NetHttpTransport()
  private val sdkService = GCloudSdkService()

  init {
    // The SDK service is disposed together with this wrapper.
    Disposer.register(this, sdkService)
  }

  override fun dispose() {
    transport.shutdown()
  }

  fun validate() {
    sdkService.validateSdk()
  }

  fun login() {
    // Besides adding an account, the flags also update application default credentials and add a
    // quota project to them.
    sdkService.executeCommand(listOf("auth", "login", "--update-adc", "--add-quota-project-to-adc"))
  }

  fun logout() {
    sdkService.executeCommand(listOf("auth", "revoke", "--all"))
  }

  fun logoutAdc() {
    sdkService.executeCommand(listOf("auth", "application-default", "revoke"))
  }

  fun listUsers(): List<CloudSdkUser> {
    val json = sdkService.executeCommand(
      buildList {
        add("auth")
        add("list")
        addAll(GcloudArgs.get("format", "json"))
      })

    // Null or blank output yields an empty list rather than an error.
    if (json.isNullOrBlank()) return emptyList()
    return BdtJson.fromJsonArray(json, CloudSdkUser::class.java)
  }

  /**
   * Writes the account into the active gcloud configuration; it does not check that the account is
   * logged in.
   */
  fun setActiveUser(email: String) {
    sdkService.executeCommand(
      buildList {
        add("config")
        add("set")
        add("account")
        add(email)
      }
    )
  }

  fun getCredentialForUser(email: String): ExtendedCredential {
    val json = sdkService.executeCommand(
      buildList {
        add("auth")
        add("describe")
        add(email)
      }
    )

    // Empty describe output is treated as the account having no stored credentials.
    if (json.isNullOrBlank())
      throw Exception(GcloudMessagesBundle.message("user.is.not.authorized", email))

    val oAuth2Credentials: CloudSdkOAuth2Credentials = BdtJson.fromJsonToClass(json!!, CloudSdkOAuth2Credentials::class.java)
    val credential = GoogleCredential.Builder()
      .setJsonFactory(jsonFactory)
      .setTransport(transport)
      .setClientSecrets(oAuth2Credentials.clientId, oAuth2Credentials.clientSecret)
      .build()

    credential.accessToken = oAuth2Credentials.accessToken
    credential.refreshToken = oAuth2Credentials.refreshToken

    // The raw access token, client id, secret, refresh token and token are kept alongside the
    // built credential, so callers can rebuild other credential types.
    return ExtendedCredential(credential = credential, accessToken = oAuth2Credentials.accessToken,
                              oAuth2Credentials.clientId,
                              oAuth2Credentials.clientSecret, oAuth2Credentials.refreshToken, oAuth2Credentials.token)
  }

  /**
   * The !! throws if the service reports no SDK path.
   */
  fun getSdkPath(): String = sdkService.getSdkPath()!!.toFile().path

  fun installSdk(project: Project?) {
    // The progress indicator given to the task is passed on, so the install can be cancelled from
    // the dialog.
    invokeAndWaitSwingModalTaskWithCancelableBackground(project, GcloudMessagesBundle.message("managedsdk.notifications.title")) {
      sdkService.installSdk(it)
    }
  }


  fun updateSdk(project: Project?) {
    invokeAndWaitSwingModalTaskWithCancelableBackground(project, GcloudMessagesBundle.message("managedsdk.notifications.title")) {
      sdkService.updateSdk(it)
    }
  }
}

/*
 * Keeps an application-wide cache of gcloud accounts and their OAuth credentials, and gets them by
 * running gcloud commands through a GcloudSdkAuthWrapper. A credential request first checks that
 * the SDK is installed and up to date. It then looks up the active account in the cached user
 * list. If no account is active, it starts an interactive login when byUser is true, and throws
 * RfsAuthRequiredError otherwise. The user list is guarded by refreshListSynObject and the
 * per-account credential map by getUserCredSynObject, and nothing here removes entries from the
 * credential map.
 */
package com.jetbrains.bigdatatools.gcloud.auth

import com.google.auth.oauth2.AccessToken
import com.google.auth.oauth2.UserCredentials
import com.google.cloud.tools.appengine.operations.cloudsdk.CloudSdkNotFoundException
import com.google.cloud.tools.appengine.operations.cloudsdk.CloudSdkOutOfDateException
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.bigdatatools.common.connection.AuthStatusInfo
import com.jetbrains.bigdatatools.common.rfs.exception.RfsAuthRequiredError
import com.jetbrains.bigdatatools.common.util.toPresentableText
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwing
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwingModalTaskWithCancelableBackground
import com.jetbrains.bigdatatools.gcloud.sdk.model.CloudSdkUser
import com.jetbrains.bigdatatools.gcloud.sdk.model.ExtendedCredential
import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle

/**
 * Obtained as an application service through getInstance; disposing it also disposes the wrapper
 * registered as its child in init.
 */
class GcloudAuthManager : Disposable {

  /**
   * Two separate locks, so listing users and fetching a credential do not block each other.
   */
  private val refreshListSynObject = Object()
  private val getUserCredSynObject = Object()

  private val cachedUsers: MutableList<CloudSdkUser> = mutableListOf()
  /**
   * Keyed by account name and filled lazily by getCredentials(String), so a credential fetched
   * once is reused as it was first read.
   */
  private val cachedCredentials: MutableMap<String, ExtendedCredential> = mutableMapOf()

  private val wrapper: GcloudSdkAuthWrapper = GcloudSdkAuthWrapper()
  /**
   * Becomes true only after wrapper.validate succeeds; from then on validate returns at once
   * without checking the SDK again.
   */
  private var isValidated = false;

  init {
    // Disposing this manager thereby disposes the wrapper, which shuts down the HTTP transport
    // shared with built credentials.
    Disposer.register(this, wrapper)
  }

  override fun dispose() {}

  /**
   * Returns a copy, so callers can iterate while refreshUserList replaces the contents.
   */
  fun getCachedUsers(): List<CloudSdkUser> = synchronized(refreshListSynObject) { cachedUsers.toList() }

  fun getCredentials(project: Project?, byUser: Boolean): UserCredentials {
    val credential: ExtendedCredential = getExtendedCredentials(project, byUser)
    // The access token is given no expiry time (null), and any token refresh goes through the
    // wrapper's shared transport.
    return UserCredentials.newBuilder()
      .setClientId(credential.clientId)
      .setClientSecret(credential.clientSecret)
      .setRefreshToken(credential.refreshToken)
      .setAccessToken(credential.accessToken?.let { AccessToken(it, null) })
      .setHttpTransportFactory { wrapper.transport }
      .build()
  }

  /**
   * Order is SDK validation, then cached active credential, then login followed by one more
   * lookup; if there is still no active account, it throws with the SDK path in the message.
   */
  fun getExtendedCredentials(project: Project?, byUser: Boolean): ExtendedCredential {
    validate(project, byUser)

    var activeCredential = getActiveCredential()
    if (activeCredential == null) {
      login(project, byUser)
      activeCredential = getActiveCredential()

      if (activeCredential == null) {
        throw Exception(GcloudMessagesBundle.message("login.error", wrapper.getSdkPath()))
      }
    }
    return activeCredential
  }

  fun addAccount(project: Project?) {
    invokeAndWaitSwingModalTaskWithCancelableBackground(project, GcloudMessagesBundle.message("auth.process.wait.authorization")) {
      doLogin()
    }
  }

  /**
   * Refreshes the list only when the cache is empty; a refresh failure becomes a false status
   * carrying the error text.
   */
  fun getStatus(): AuthStatusInfo {
    if (cachedUsers.isEmpty()) {
      try {
        refreshUserList()
      }
      catch (t: Throwable) {
        return AuthStatusInfo(t.toPresentableText(), false)
      }
    }

    val activeUser = getActiveUser() ?: return AuthStatusInfo(GcloudMessagesBundle.message("login.no.active.user"))
    return AuthStatusInfo(GcloudMessagesBundle.message("login.active.user", activeUser.account), true)
  }

  /**
   * Reloads the list so the isActive flags match gcloud's config; cached credentials of both
   * accounts stay in place.
   */
  fun changeAccount(account: CloudSdkUser) {
    wrapper.setActiveUser(account.account)
    refreshUserList()
  }

  fun getActiveUser(): CloudSdkUser? = synchronized(refreshListSynObject) { cachedUsers.firstOrNull { it.isActive } }

  enum class CloudSdkValidationResult {
    UP_TO_DATE,
    OUT_OF_DATE,
    NOT_FOUND
  }

  /**
   * Any exception other than these two propagates, and isValidated is left untouched.
   */
  fun validateCloudSdkInstallation(): CloudSdkValidationResult {
    try {
      wrapper.validate()
    }
    catch (t: CloudSdkNotFoundException) {
      return CloudSdkValidationResult.NOT_FOUND
    }
    catch (t: CloudSdkOutOfDateException) {
      return CloudSdkValidationResult.OUT_OF_DATE
    }
    return CloudSdkValidationResult.UP_TO_DATE
  }

  @Messages.OkCancelResult
  fun showInstallDialog(project: Project?): Int {
    @Suppress("IncorrectParentDisposable")
    val res = invokeAndWaitSwing {
      Messages.showOkCancelDialog(project, GcloudMessagesBundle.message("install.sdk.message"),
                                  GcloudMessagesBundle.message("install.sdk.title"),
                                  GcloudMessagesBundle.message("install.sdk.ok"),
                                  Messages.getCancelButton(), Messages.getQuestionIcon())
    }

    if (res == Messages.OK) {
      wrapper.installSdk(project)
      validate(project, true)
    }

    // A null dialog result is reported as CANCEL.
    return res ?: Messages.CANCEL
  }

  fun showUpdateDialog(project: Project?) {
    @Suppress("IncorrectParentDisposable")
    val res = invokeAndWaitSwing {
      Messages.showOkCancelDialog(project, GcloudMessagesBundle.message("update.sdk.message"),
                                  GcloudMessagesBundle.message("install.sdk.title"),
                                  GcloudMessagesBundle.message("update.sdk.ok"),
                                  Messages.getCancelButton(), Messages.getQuestionIcon())
    }
    if (res == Messages.OK) {
      wrapper.updateSdk(project)
      validate(project, true)
    }
  }

  /**
   * With byUser false, a missing or outdated SDK becomes RfsAuthRequiredError so no dialog opens.
   * With byUser true, it shows a dialog and returns even if the user cancels, leaving isValidated
   * false so the next call checks again.
   */
  private fun validate(project: Project?, byUser: Boolean) {
    if (isValidated) return
    try {
      wrapper.validate()
      isValidated = true
    }
    catch (t: CloudSdkNotFoundException) {
      if (!byUser)
        throw RfsAuthRequiredError(cause = t)
      showInstallDialog(project)

    }
    catch (t: CloudSdkOutOfDateException) {
      if (!byUser)
        throw RfsAuthRequiredError(cause = t)
      showUpdateDialog(project)
    }

  }

  /**
   * Tries the cache first, then one list refresh with its errors ignored, and only then asks the
   * user.
   */
  private fun login(project: Project?, byUser: Boolean) {
    if (getActiveCredential() != null) return

    if (cachedUsers.isEmpty())
      try {
        refreshUserList()
      }
      catch (e: Throwable) {
      }

    if (getActiveCredential() != null) return
    if (!byUser)
      throw RfsAuthRequiredError()


    addAccount(project)
  }

  private fun doLogin() {
    wrapper.login()
    // Refreshes the list so the newly logged-in account shows up in the cache.
    refreshUserList()
  }

  private fun getActiveCredential(): ExtendedCredential? {
    val activeUser = getActiveUser() ?: return null
    return getCredentials(activeUser.account)
  }

  @RequiresBackgroundThread
  private fun getCredentials(username: String): ExtendedCredential = synchronized(getUserCredSynObject) {
    cachedCredentials.getOrPut(username) { wrapper.getCredentialForUser(username) }
  }

  /**
   * If listUsers throws, the old list is kept, because clear runs only after it returns.
   */
  fun refreshUserList() = synchronized(refreshListSynObject) {
    val cloudSdkUsers = wrapper.listUsers()
    cachedUsers.clear()
    cachedUsers.addAll(cloudSdkUsers)
  }

  companion object {
    fun getInstance(): GcloudAuthManager {
      return ApplicationManager.getApplication().getService(GcloudAuthManager::class.java)
    }
  }
}

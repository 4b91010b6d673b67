/*
 * Signs in to Azure through the toolkit's AzureAccount, taking the auth type from a cached
 * AuthConfiguration or, when none is cached, asking the user, then running an OAuth, device-code
 * or Azure CLI login. login lets one login run at a time per instance and rolls back with logout
 * if anything fails. doLogin points the thread context class loader at this class's loader around
 * toolkit calls and restores it afterwards. If an account has no selected subscription, an
 * interactive login asks for one and re-caches the configuration. getStatus builds a status line
 * from the same account and cache.
 */
package com.jetbrains.bigdatatools.azure.common.auth

import com.azure.identity.DeviceCodeInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.bigdatatools.azure.common.auth.persistent.BdtAzureState
import com.jetbrains.bigdatatools.azure.common.auth.ui.AzureAuthDialogs
import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle
import com.jetbrains.bigdatatools.common.connection.AuthStatusInfo
import com.jetbrains.bigdatatools.common.connection.exception.BdtConfigurationException
import com.jetbrains.bigdatatools.common.rfs.exception.RfsAuthRequiredError
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwing
import com.microsoft.azure.toolkit.lib.AzService
import com.microsoft.azure.toolkit.lib.auth.Account
import com.microsoft.azure.toolkit.lib.auth.AuthConfiguration
import com.microsoft.azure.toolkit.lib.auth.AuthType
import com.microsoft.azure.toolkit.lib.auth.AzureAccount
import com.microsoft.azure.toolkit.lib.auth.AzureCloud
import com.microsoft.azure.toolkit.lib.common.operation.OperationException
import com.microsoft.azure.toolkit.lib.resource.AzureResources
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import javax.swing.SwingUtilities

class BdtAzureAccountAuth {
  /**
   * doLogin works on getInstance().azureAccount, the application service's field, while logout and
   * getStatus read this instance's field.
   */
  private val azureAccount: AzureAccount = AzureAccount()

  @RequiresBackgroundThread
  fun login(project: Project?, byUser: Boolean, doAfterLogin: () -> Unit): Account? {
    // Locking on the instance stops two background callers from logging in at the same time with
    // the shared account and cached configuration.
    synchronized(this) {
      try {
        return doLogin(project, byUser, doAfterLogin)
      }
      catch (t: Throwable) {
        try {
          // Logging out also invalidates the cached configuration, so the next attempt starts from
          // auth type selection again.
          logout()
        }
        catch (t2: Throwable) {
          // A logout failure is only logged, so the exception rethrown below is the original login
          // error.
          Logger.getInstance(BdtAzureAccountAuth::class.java).warn("Cannot logout", t2)
        }
        throw t
      }
    }
  }

  @RequiresBackgroundThread
  fun logout() {
    BdtAzureState.invalidateCacheAuthConfiguration()
    if (azureAccount.isLoggedIn) {
      azureAccount.logout()
    }
  }

  private fun doLogin(project: Project?, byUser: Boolean, doAfterLogin: () -> Unit): Account? {
    // The caller's loader is saved here and restored in the outer finally, even on the early
    // returns inside.
    val contextClassLoader = Thread.currentThread().contextClassLoader
    try {
      Thread.currentThread().contextClassLoader = javaClass.classLoader
      return try {
        initServices()
        val azureAccount = getInstance().azureAccount
        // A cached configuration wins; otherwise selectAuthType throws for non-user calls, and a
        // null choice makes doLogin return null before anything is cached.
        val authConfiguration: AuthConfiguration = BdtAzureState.loadAuthConfigurationCache() ?: AuthConfiguration(selectAuthType(project, byUser) ?: return null)

        // The configuration is cached before the login succeeds; if the login then fails, login's
        // logout call invalidates it again.
        BdtAzureState.cacheAuthConfiguration(authConfiguration)
        val authType = authConfiguration.type

        // An existing session is returned as is, so the executor below is created only when a real
        // login happens.
        if (azureAccount.isLoggedIn) {
          return azureAccount.account!!
        }

        // Both the OAuth and device-code paths shut down this single-thread executor when the user
        // cancels.
        authConfiguration.setExecutorService(Executors.newFixedThreadPool(1))

        when (authType) {
          AuthType.OAUTH2 -> authorizeByOauth(project, azureAccount, authConfiguration, byUser)
          // false means the user cancelled the device-code dialog, so login returns null instead
          // of throwing.
          AuthType.DEVICE_CODE -> if (!authorizeDeviceCode(project, azureAccount, authConfiguration, byUser)) return null
          AuthType.AZURE_CLI -> {
            val contextClassLoader = Thread.currentThread().contextClassLoader
            try {
              Thread.currentThread().contextClassLoader = javaClass.classLoader

              azureAccount.login(authConfiguration, BdtAzureState.getInstance().useCache)
            }
            finally {
              Thread.currentThread().contextClassLoader = contextClassLoader
            }
          }
          else -> throw BdtConfigurationException(AzureMessagesBundle.message("error.auth.type.is.not.supported", authType.label))
        }

        // Runs only when the logged-in account has an empty selected-subscription list; a
        // background call cannot show the chooser and throws RfsAuthRequiredError.
        if (azureAccount.account != null && azureAccount.isLoggedIn && azureAccount.account?.selectedSubscriptions?.isEmpty() == true) {
          if (!byUser) throw RfsAuthRequiredError()
          val selectedSubscription = AzureAuthDialogs.showAndGetSubscription(project, azureAccount.account!!.subscriptions)
                                     ?: throw BdtConfigurationException(AzureMessagesBundle.message("error.auth.subscription.is.not.selected"))
          azureAccount.account?.setSelectedSubscriptions(listOf(selectedSubscription.id))
          // The configuration is cached again so the chosen subscription is kept.
          BdtAzureState.cacheAuthConfiguration(authConfiguration)
        }

        if (azureAccount.account != null)
          doAfterLogin()

        // The result is the account, or a configuration error if the chosen auth type produced
        // none.
        azureAccount.account ?: throw BdtConfigurationException(AzureMessagesBundle.message("error.auth.type.is.not.supported", authType.label))
      } catch (oe : OperationException) {
        // The error message includes the cause's text only when it has some; a blank or missing
        // cause uses the shorter message.
        if (oe.cause?.message.isNullOrBlank())
          throw RfsAuthRequiredError(AzureMessagesBundle.message("exception.azure.auth.operation", oe.operation.toString()), oe)
        throw RfsAuthRequiredError(AzureMessagesBundle.message("exception.azure.auth.operation.with.reason", oe.cause?.message!!, oe.operation.toString()), oe)
      }
    }
    finally {
      Thread.currentThread().contextClassLoader = contextClassLoader
    }
  }

  @RequiresBackgroundThread
  fun getStatus(): AuthStatusInfo {
    val username = azureAccount.account?.username
    // The first of the account's subscriptions is shown as the storage name.
    val rawStorageId = azureAccount.account?.subscriptions?.firstOrNull()
    val cachedConfiguration = BdtAzureState.loadAuthConfigurationCache()
    // Replaces the device-code consumer on the cached configuration with one that does nothing.
    cachedConfiguration?.setDeviceCodeConsumer {
    }

    // Cases are checked in order: a logged-in user with subscriptions shows the first subscription
    // name, one without shows the empty-subscription text, and a user who is not logged in but has
    // a cached configuration still reports true as ready.
    return when {
      (azureAccount.isLoggedIn && username != null && rawStorageId != null) -> {
        val displayName = AzureMessagesBundle.message("settings.auth.status.authenticated", username, rawStorageId.name)
        AuthStatusInfo(displayName, true)
      }
      azureAccount.isLoggedIn && username != null -> {
        val displayName = AzureMessagesBundle.message("settings.auth.status.authenticated", username, AzureMessagesBundle.message("empty.subscription"))
        AuthStatusInfo(displayName, true)
      }
      cachedConfiguration != null -> {
        val displayName = AzureMessagesBundle.message("settings.auth.status.authenticate.ready",
                                                      cachedConfiguration.username ?: AzureMessagesBundle.message("empty.subscription"),
                                                      cachedConfiguration.selectedSubscriptions?.firstOrNull() ?: AzureMessagesBundle.message("empty.subscription")
        )
        AuthStatusInfo(displayName, true)
      }
      else -> {
        AuthStatusInfo(AzureMessagesBundle.message("settings.auth.status.not.authenticated"), false)
      }
    }
  }

  private fun selectAuthType(project: Project?, byUser: Boolean): AuthType? {
    if (!byUser) {
      throw RfsAuthRequiredError()
    }
    // The auth type dialog runs on the Swing thread while this background thread waits for its
    // result.
    return invokeAndWaitSwing {
      AzureAuthDialogs.showAndGetAuthType(project, authTypes)
    }
  }

  private fun authorizeByOauth(project: Project?, azureAccount: AzureAccount, authConfiguration: AuthConfiguration, byUser: Boolean) {
    val contextClassLoader = Thread.currentThread().contextClassLoader
    try {
      Thread.currentThread().contextClassLoader = javaClass.classLoader

      // True only when the account's subscription list is null or empty and its persistence flag
      // is set.
      val hasCachedSubscription = azureAccount.account?.subscriptions?.isNotEmpty() != true && azureAccount.account?.isPersistenceEnabled == true
      if (!byUser && !hasCachedSubscription) throw RfsAuthRequiredError()
      // Errors raised inside the lambdas are kept here and rethrown once the progress task has
      // finished.
      var throwable: Throwable? = null
      val runnable: () -> Unit = {
        try {
          val progressIndicator = ProgressManager.getInstance().progressIndicator

          // The blocking toolkit login runs on the app executor so that this thread stays free to
          // watch for cancellation.
          val future = CompletableFuture.supplyAsync(
            {
              try {
                val oldClassLoader = Thread.currentThread().contextClassLoader
                try {
                  Thread.currentThread().contextClassLoader = javaClass.classLoader

                  azureAccount.login(authConfiguration, BdtAzureState.getInstance().useCache)

                }
                finally {
                  Thread.currentThread().contextClassLoader = oldClassLoader
                }
              }
              catch (t: Throwable) {
                throwable = t
              }
            }, AppExecutorUtil.getAppExecutorService()
          )
          // Polls every 100 ms, so a cancel is seen within about one tenth of a second.
          while (!future.isDone && !progressIndicator.isCanceled) {
            Thread.sleep(100)
          }
          // After a cancel no throwable is recorded, so authorizeByOauth returns normally and
          // doLogin goes on to check the account.
          if (progressIndicator.isCanceled) {
            authConfiguration.executorService.shutdown()
            future.cancel(true)
          }
        }
        catch (t: Throwable) {
          throwable = t
        }
      }

      val progressManager = ProgressManager.getInstance()
      if (byUser) {
        // A user login shows a cancellable modal progress task on the Swing thread and blocks the
        // background caller until it ends.
        SwingUtilities.invokeAndWait {
          progressManager.run(object : Task.Modal(project, AzureMessagesBundle.message("auth.process.wait.authorization"), true) {
            override fun run(indicator: ProgressIndicator) {
              runnable()
            }
          })
        }
      }
      else {
        // A background login runs under a plain indicator that nothing here cancels, so it waits
        // until the future is done.
        val pi = ProgressIndicatorBase()
        progressManager.runProcess(runnable, pi)
      }

      throwable?.let { throw it }
    }
    finally {
      Thread.currentThread().contextClassLoader = contextClassLoader
    }
  }

  private fun authorizeDeviceCode(project: Project?, azureAccount: AzureAccount,
                                  authConfiguration: AuthConfiguration,
                                  byUser: Boolean): Boolean {
    var dialog: DialogWrapper? = null
    // A background call throws when the account already has a non-empty subscription list.
    if (!byUser && azureAccount.account?.subscriptions?.isEmpty() == false) {
      throw RfsAuthRequiredError()
    }

    // Set only by the dialog's cancel action; it decides whether a later login error counts as a
    // cancel.
    var isCanceled = false
    authConfiguration.setDeviceCodeConsumer { deviceCodeInfo: DeviceCodeInfo ->
      SwingUtilities.invokeLater {
        val loginDialog = AzureAuthDialogs.showDeviceCode(project, deviceCodeInfo)
        loginDialog.setCancelOperation {
          isCanceled = true
          authConfiguration.executorService.shutdownNow()
          dialog?.close(DialogWrapper.CANCEL_EXIT_CODE, false)
        }
        dialog = loginDialog.dialogWrapper
        loginDialog.show()
      }
    }
    // Closes the device-code dialog with OK once the toolkit reports a finished login.
    authConfiguration.setDoAfterLogin {
      SwingUtilities.invokeLater {
        dialog?.close(DialogWrapper.OK_EXIT_CODE)
      }
    }
    try {
      val classLoader = Thread.currentThread().contextClassLoader
      try {
        Thread.currentThread().contextClassLoader = javaClass.classLoader

        azureAccount.login(authConfiguration, BdtAzureState.getInstance().useCache)
      }
      finally {
        Thread.currentThread().contextClassLoader = classLoader
      }
    }
    catch (t: Throwable) {
      // An error after a user cancel, such as one caused by shutdownNow, is turned into a false
      // result.
      if (!isCanceled) {
        throw t
      }
      return false
    }
    return true
  }

  companion object {
    fun getInstance(): BdtAzureAccountAuth = ApplicationManager.getApplication().getService(BdtAzureAccountAuth::class.java)

    // Resets the toolkit's registered services via reflection so that exactly these three are present.
    private fun initServices() {
      // Locking on the companion stops two logins from rebuilding the service list at the same
      // time.
      synchronized(this) {
        val serviceManagerClass = javaClass.classLoader
          .loadClass("com.microsoft.azure.toolkit.lib.Azure\$ServiceManager")
        val servicesField = serviceManagerClass.declaredFields.first { it.name == "services" }
        servicesField.isAccessible = true

        @Suppress("UNCHECKED_CAST")
        val services = servicesField.get(serviceManagerClass) as ArrayList<AzService>

        // A list of 0 or 5 entries is cleared and refilled with these three; a list of exactly 3
        // is left as it is, whatever it holds.
        if (services.size != 3) {
          services.clear()
          services.add(AzureAccount())
          services.add(AzureCloud())
          services.add(AzureResources())
        }
      }
    }

    // Auth types offered to the user for selection.
    private val authTypes = arrayOf(AuthType.AZURE_CLI, AuthType.OAUTH2, AuthType.DEVICE_CODE)
  }
}

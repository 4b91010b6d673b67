/*
 * Configures a BlobServiceClientBuilder with a credential and endpoint chosen by the
 * authentication type stored in AzureConnectionData. setUpFor dispatches on that type. Most
 * branches copy secrets out of the connection data and apply its endpoint. The account branch
 * works differently: it signs in, lists the subscription's storage accounts through
 * listStorageAccounts, picks one (asking the user only when byUser is set), and then prefers that
 * account's shared key over the sign-in token. Both the builder and the connection data can be
 * mutated along the way.
 */
package org.com.jetbrains.bigdatatools.azure.auth

import com.azure.core.credential.BasicAuthenticationCredential
import com.azure.core.credential.TokenCredential
import com.azure.core.management.AzureEnvironment
import com.azure.core.management.profile.AzureProfile
import com.azure.identity.IntelliJCredentialBuilder
import com.azure.resourcemanager.storage.StorageManager
import com.azure.resourcemanager.storage.models.KeyPermission
import com.azure.resourcemanager.storage.models.StorageAccount
import com.azure.storage.blob.BlobServiceClientBuilder
import com.azure.storage.common.StorageSharedKeyCredential
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.bigdatatools.azure.common.auth.BdtAzureAccountAuth
import com.jetbrains.bigdatatools.azure.common.auth.models.AzureAuthentication
import com.jetbrains.bigdatatools.azure.common.auth.ui.AzureAuthDialogs
import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle
import com.microsoft.azure.toolkit.lib.common.model.Subscription
import org.jetbrains.hdfsplugin.hdfs.settings.AzureConnectionData

object BlobAzureAuthProvider {
  private val logger = Logger.getInstance(this::class.java)


  /**
   * Mutates builder in place and returns nothing, so callers build the client afterwards. Because
   * the when is a statement, a type id that matches no branch, or resolves to null, leaves the
   * builder untouched.
   */
  fun setUpFor(project: Project?,
               builder: BlobServiceClientBuilder,
               byUser: Boolean,
               connectionData: AzureConnectionData) {

    val authentication = AzureAuthentication.findById(connectionData.activeAuthenticationType)

    when (authentication) {
      AzureAuthentication.AZURE_ACCOUNT -> {
        buildTokenByInteractiveWay(connectionData,
                                   project,
                                   byUser,
                                   builder)
      }
      AzureAuthentication.AZURE_PLUGIN -> {
        val intelliJCredentialBuilderTemp = IntelliJCredentialBuilder()
        // On Windows the IntelliJ credential needs a KeePass database path in the config dir
        if (SystemInfo.isWindows) {
          val keepassDb = PathManager.getConfigDir().resolve("c.kdbx").toFile()
          keepassDb.createNewFile()
          intelliJCredentialBuilderTemp.keePassDatabasePath(keepassDb.absolutePath)
        }
        builder.credential(intelliJCredentialBuilderTemp.build())
        builder.endpoint(connectionData.endpoint)

      }

      AzureAuthentication.USERNAME_AND_KEY -> {
        // The account name is read from usernameV2 and the key from the userName field of keyV2.
        builder.credential(StorageSharedKeyCredential(connectionData.usernameV2?.userName, connectionData.keyV2?.userName))
        builder.endpoint(connectionData.endpoint)

      }

      AzureAuthentication.CONNECTION_STRING -> {
        builder.connectionString(connectionData.connectionStringV2?.userName)
        builder.endpoint(connectionData.endpoint)

      }

      AzureAuthentication.SAS_TOKEN -> {
        builder.sasToken(connectionData.tokenV2?.userName)
        builder.endpoint(connectionData.endpoint)
      }

      AzureAuthentication.BASIC_AUTH -> {
        // The user name comes from usernameV2 and the password from the basic field's string form.
        builder.credential(BasicAuthenticationCredential(connectionData.usernameV2?.userName, connectionData.basic?.passwordAsString))
        builder.endpoint(connectionData.endpoint)

      }
    }
  }

  private fun buildTokenByInteractiveWay(connectionData: AzureConnectionData, project: Project?,
                                         byUser: Boolean, builder: BlobServiceClientBuilder) {
    // If login yields null, the method returns quietly, leaving the builder with neither endpoint
    // nor credential.
    val signedAzureAccount = BdtAzureAccountAuth.getInstance().login(project, byUser) {} ?: return
    // Only the first selected subscription is used; an empty selection throws.
    val subscription = signedAzureAccount.selectedSubscriptions.firstOrNull() ?: throw Exception(
      "Subscription is not selected")

    // This token serves twice: it authenticates the account listing, and it is the fallback
    // credential when no account key can be used.
    val tokenCredential = signedAzureAccount.getTokenCredential(subscription.id)
    // A failed listing throws, so its cause reaches the caller.
    val accounts = listStorageAccounts(subscription, tokenCredential)


    // An account is matched by its name against connectionData.storage. When there is no match, a
    // dialog is offered only if byUser is set; otherwise the next step throws.
    var storageAccount = accounts.firstOrNull { it.name() == connectionData.storage }
    if (storageAccount == null && byUser) {
      storageAccount = AzureAuthDialogs.showAndGetStorage(project, accounts)
      if (storageAccount != null)
        // The chosen name is written back into connectionData, so later calls match it without
        // asking again.
        connectionData.storage = storageAccount.name()
    }
    val account = storageAccount ?: throw Exception(AzureMessagesBundle.message("error.account.is.not.selected"))
    builder.endpoint("https://" + account.name() + ".blob" + AzureEnvironment.AZURE.storageEndpointSuffix)

    // If the account exposes an access key, the shared-key credential is applied and the method
    // ends; otherwise the subscription's token credential is set.
    val storageCredential = selectCredentialsForStorage(account)
    if (storageCredential != null) {
      logger.info("Start use access secret token credential")
      if (builder.credential(storageCredential) != null)
        return
    }

    logger.info("Start use Azure blob AAD token credential")
    builder.credential(tokenCredential)
  }

  private fun selectCredentialsForStorage(storageAccount: StorageAccount): StorageSharedKeyCredential? {
    val accessKeys = storageAccount.keys.toList()

    // Prefers a key with FULL permission, falls back to the first key of any permission, and gives
    // null when the account has no keys.
    val accessKey = accessKeys.firstOrNull { it.permissions() == KeyPermission.FULL } ?: accessKeys.firstOrNull() ?: return null
    return StorageSharedKeyCredential(storageAccount.name(), accessKey.value() ?: "")
  }

  /**
   * Any Throwable is logged at info level and then rethrown to the caller.
   */
  fun listStorageAccounts(subscription: Subscription, tokenCredential: TokenCredential?): List<StorageAccount> {
    // The profile ties tenant and subscription to the Azure public cloud. The full account list is
    // materialised with toList, so paging happens here rather than in callers.
    return try {
      val profile = AzureProfile(subscription.tenantId,
                                 subscription.id,
                                 AzureEnvironment.AZURE)
      val azure = StorageManager.authenticate(tokenCredential, profile)
      azure.storageAccounts().list().toList()
    }
    catch (t: Throwable) {
      logger.info(t)
      throw t
    }
  }
}

/*
 * Holds the settings of one Azure storage connection and passes them to the driver, the settings
 * page and usage statistics. Secret fields are delegated to MigrateStringToSafe under the same ids
 * that credentialIds lists. migrate runs once per connection, guarded by version, and folds the
 * deprecated baseDir into container. The bucket source has two views, isBucketSourceCustom and its
 * negation, over one stored flag.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.credentialStore.Credentials
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.azure.common.auth.models.AzureAuthentication
import com.jetbrains.bigdatatools.common.filestorages.BucketFilterType
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import org.com.jetbrains.bigdatatools.azure.AzureDriver
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AzureConnectionData : RemoteFsDriverProvider(HdfsMessagesBundle.message("group.name.azure")) {
  override fun getIcon() = Icons.AZURE_ICON

  /**
   * Holds an AzureAuthentication id. Statistics resolve it with findById; the default is the Azure
   * account type.
   */
  var activeAuthenticationType: String = AzureAuthentication.AZURE_ACCOUNT.id

  var container: String = ""

  var endpoint: String = ""

  @Deprecated("Use full path in container")
  var baseDir: String = ""

  /**
   * Null marks a connection saved before versioning. migrate sets it to 2, so later calls skip.
   */
  var version: Int? = null

  /**
   * Appends the five Azure secret ids to the base ids; each one matches an id given to a
   * credential delegate below.
   */
  override fun credentialIds() = super.credentialIds() + listOf(AZURE_BASIC_AUTH,
                                                                AZURE_USERNAME,
                                                                AZURE_KEY,
                                                                AZURE_SAS_TOKEN,
                                                                AZURE_CONNECTION_STRING)

  override fun createDriverImpl(project: Project?, isTest: Boolean): AzureDriver {
    return AzureDriver(this, project)
  }

  override fun rfsDriverType(): DriverType = DriverType.AZURE

  /**
   * Reports whether the base dir is custom, the auth type name in lower case, and whether the
   * endpoint lacks the windows.net suffix.
   */
  override fun addDriverSpecificStatistics(data: FeatureUsageData): FeatureUsageData {
    return data.addData("custom_base_dir", isBucketSourceCustom)
      .addData("auth_type", AzureAuthentication.findById(activeAuthenticationType).name.lowercase())
      .addData("non_ms_endpoint", !endpoint.endsWith("windows.net"))
  }

  override fun createConfigurable(project: Project,
                                  parentGroup: ConnectionGroup): AzureConnectionDataConfigurable {
    return AzureConnectionDataConfigurable(this, project, parentGroup)
  }

  companion object {
    const val AZURE_BASIC_AUTH = "azure_basic_auth"

    const val AZURE_USERNAME = "azure_username"
    const val AZURE_KEY = "azure_key"
    const val AZURE_SAS_TOKEN = "azure_sas_token"
    const val AZURE_CONNECTION_STRING = "azure_connection_string"
  }

  var storage: String? = null
  /**
   * Each delegate pairs a companion id with a second key. Only basic passes a third argument,
   * true.
   */
  var basic: Credentials? by MigrateStringToSafe(AZURE_BASIC_AUTH, "basic", true)
  var usernameV2: Credentials? by MigrateStringToSafe(AZURE_USERNAME, "username")
  var keyV2: Credentials? by MigrateStringToSafe(AZURE_KEY, "key")
  var tokenV2: Credentials? by MigrateStringToSafe(AZURE_SAS_TOKEN, "token")
  var connectionStringV2: Credentials? by MigrateStringToSafe(AZURE_CONNECTION_STRING, "connectionString")

  var isBucketSourceCustom: Boolean = true
  /**
   * Has no storage of its own; setting it writes the negation into isBucketSourceCustom.
   */
  var isBucketSourceFromWorkspace: Boolean
    get() = !isBucketSourceCustom
    set(value) {
      isBucketSourceCustom = !value
    }

  var bucketFilterType = BucketFilterType.CONTAINS
  var bucketFilter = ""

  override fun migrate() {
    // This early return makes repeated calls change nothing once a version is set.
    if (version != null)
      return
    version = 2
    // Legacy connections are always switched to a custom bucket source.
    isBucketSourceCustom = true
    // Fold the legacy base dir into the container path
    if (baseDir.isNotEmpty()) {
      container = container.withSlash() + baseDir.removePrefix("/")
      // Clearing baseDir leaves container as the only source of the path.
      baseDir = ""
    }
  }
}

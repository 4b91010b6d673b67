/*
 * Holds the shared ModificationKey instances used by the storage connection settings, grouped by
 * backend: S3, Azure, Google Cloud Storage, HDFS and MinIO. Nearly every key is built from a
 * localized message, so the texts are resolved once, when the object is first accessed, in the
 * locale active at that moment.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

object HdfsSettingsConst {
  /**
   * S3 keys covering the endpoint, region, bucket listing and filtering, the access/secret pair,
   * profile files and the authentication type.
   */
  val S3_CUSTOM_ENDPOINT = ModificationKey(HdfsMessagesBundle.message("settings.s3.custom.endpoint"))
  val S3_CUSTOM_REGION = ModificationKey(HdfsMessagesBundle.message("settings.s3.custom.region"))
  val S3_USE_CUSTOM_ENDPOINT = ModificationKey("")
  val CONFIG_PATH_KEY = ModificationKey(HdfsMessagesBundle.message("settings.config.path"))
  val S3_REGION_KEY = ModificationKey(HdfsMessagesBundle.message("settings.s3.region"))
  val BUCKET_NAME_KEY = ModificationKey(HdfsMessagesBundle.message("settings.custom.roots"))
  val BUCKET_FILTER_KEY = ModificationKey(HdfsMessagesBundle.message("settings.bucket.filter"))
  val BUCKET_FILTER_TYPE_KEY = ModificationKey(HdfsMessagesBundle.message("settings.bucket.filter.type"))
  val S3_ACCESS_KEY = ModificationKey(HdfsMessagesBundle.message("settings.s3.access.key"))
  val S3_SECRET_KEY = ModificationKey(HdfsMessagesBundle.message("settings.s3.secret.key"))
  val S3_PROFILE_NAME = ModificationKey(HdfsMessagesBundle.message("settings.s3.profile.name"))
  val S3_PROFILE_CONFIG_PATH = ModificationKey(HdfsMessagesBundle.message("settings.s3.profile.config.path"))
  val S3_PROFILE_CREDENTIALS_PATH = ModificationKey(HdfsMessagesBundle.message("settings.s3.profile.credentials.path"))
  val S3_AUTH_TYPE = ModificationKey(HdfsMessagesBundle.message("settings.s3.auth.type"))
  val S3_CUSTOM_CRED_FILE_PATH = ModificationKey(HdfsMessagesBundle.message("settings.s3.profile.use.custom.path"))
  val S3_FILTER_BY_REGION = ModificationKey(HdfsMessagesBundle.message("settings.s3.bucket.filter.by.region"))
  val SSL_TRUST_ALL = ModificationKey(HdfsMessagesBundle.message("settings.ssl.trust.all"))

  /**
   * Azure keys covering each supported authentication input: account name and password, SAS token,
   * connection string and user key.
   */
  val AZURE_AUTH_TYPE = ModificationKey(HdfsMessagesBundle.message("settings.azure.auth.type"))
  val AZURE_ENDPOINT_KEY = ModificationKey(HdfsMessagesBundle.message("settings.azure.endpoint"))
  val AZURE_USERNAME_KEY = ModificationKey(HdfsMessagesBundle.message("settings.azure.username"))
  val AZURE_PASSWORD_KEY = ModificationKey(HdfsMessagesBundle.message("settings.azure.password"))
  val AZURE_SAS_TOKEN_KEY = ModificationKey(HdfsMessagesBundle.message("settings.azure.sas.token"))
  val AZURE_CONN_STRING_KEY = ModificationKey(HdfsMessagesBundle.message("settings.azure.connection.string"))
  val AZURE_USER_KEY_KEY = ModificationKey(HdfsMessagesBundle.message("settings.azure.user.key"))
  val AZURE_CONTAINER_KEY = ModificationKey(HdfsMessagesBundle.message("settings.azure.container"))
  /**
   * Unlike its neighbours, this label comes from the Azure bundle rather than the HDFS one.
   */
  val AZURE_STORAGE = ModificationKey(AzureMessagesBundle.message("storage.account.field.label"))

  /**
   * Google Cloud Storage keys: where the bucket list comes from and a custom service URL.
   */
  val BUCKET_SOURCE: ModificationKey = ModificationKey(HdfsMessagesBundle.message("gcs.buckets.source"))
  val GCS_CUSTOM_URL: ModificationKey = ModificationKey(HdfsMessagesBundle.message("gcs.custom.url"))

  /**
   * HDFS keys for the authentication type, the cluster address, the user name and the kinit
   * option.
   */
  val HDFS_AUTH_TYPE: ModificationKey = ModificationKey(HdfsMessagesBundle.message("settings.hdfs.auth.type"))
  val HDFS_ADDRESS: ModificationKey = ModificationKey(HdfsMessagesBundle.message("settings.hdfs.url"))
  val HDFS_USERNAME: ModificationKey = ModificationKey(HdfsMessagesBundle.message("settings.hdfs.username"))
  val KINIT: ModificationKey = ModificationKey(HdfsMessagesBundle.message("settings.hdfs.kinit"))
  val MINIO_ENDPOINT: ModificationKey = ModificationKey(HdfsMessagesBundle.message("settings.minio.endpoint"))
  /**
   * A plain compile-time string rather than a ModificationKey, so it can be used in constant
   * contexts such as annotations or when branches.
   */
  const val KERBEROS_PASSWORD = "KERBEROS_PASSWORD"
}

/*
 * Presents an Azure blob or container as storage file metadata: its URL, read-only shared-access
 * links, tags and CORS rules. Blob calls go through the client held by the file info, and
 * container calls go through the driver's container client, looked up by bucket name. Tags are
 * blob index tags for a file and container metadata for a bucket. Reading tags for any other path
 * (a prefix) throws, while updating them does nothing. When withCatchStringError yields null, the
 * URL reads "Not found" and the CORS text is empty.
 */
package org.com.jetbrains.bigdatatools.azure

import com.azure.storage.blob.BlobClient
import com.azure.storage.blob.sas.BlobSasPermission
import com.azure.storage.blob.sas.BlobServiceSasSignatureValues
import com.jetbrains.bigdatatools.azure.common.auth.models.AzureAuthentication
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.StorageFileMetaBase
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import com.jetbrains.bigdatatools.common.util.withCatchStringError
import java.time.OffsetDateTime
import org.jetbrains.hdfsplugin.hdfs.settings.AzureConnectionData

class AzureFileMeta(private val fileInfo: AzureFileInfo) : StorageFileMetaBase(fileInfo.driver, fileInfo.path) {
  private val bucketName = fileInfo.bucketName
  /**
   * The getter reads fileInfo.client again on each access instead of keeping its own copy.
   */
  private val blobClient: BlobClient get() = fileInfo.client

  override val url: String
    get() = withCatchStringError { blobClient.blobUrl } ?: "Not found"

  /**
   * Links are offered only for these four authentication types. The cast assumes the driver's
   * connection data is AzureConnectionData and throws ClassCastException otherwise.
   */
  override fun isPresignedUrlSupport(): Boolean =
    setOf(AzureAuthentication.AZURE_ACCOUNT.id,
                  AzureAuthentication.CONNECTION_STRING.id,
                  AzureAuthentication.USERNAME_AND_KEY.id,
                  AzureAuthentication.AZURE_PLUGIN.id)
      .contains((driver.connectionData as AzureConnectionData).activeAuthenticationType)

  override fun doGeneratePresignedUrl(): String {
    // Read-only SAS, valid for just under an hour
    val expiry = 3540L
    val sasPermission = BlobSasPermission.parse("r")
    val signatureValues = BlobServiceSasSignatureValues(OffsetDateTime.now().plusSeconds(expiry), sasPermission)
    val sas = blobClient.generateSas(signatureValues)
    val uri = blobClient.blobUrl
    // If the blob URL already has a query string, the SAS is joined with "&", otherwise with "?".
    val separator = if (uri.contains("?")) "&" else "?"
    return uri + separator + sas
  }

  override val tags: List<RfsTag>? get() = if (path.isFile) {
    blobClient.tags?.map { RfsTag(it.key, it.value) } ?: emptyList()
  }
  else if (MultiBucketUtils.isBucket(path)) {
    fileInfo.driver.getContainerClient(bucketName)?.properties?.metadata?.map { RfsTag(it.key, it.value) } ?: emptyList()
  }
  else error("Cannot request tags for prefix")

  override fun updateTags(newTags: List<RfsTag>) {
    val tags = newTags.associate { it.key to it.value }
    if (path.isFile) {
      blobClient.tags = tags
    }
    else if (MultiBucketUtils.isBucket(path)) {
      fileInfo.driver.getContainerClient(bucketName)?.setMetadata(tags)
    }
  }

  override val bucketCrossOriginConfiguration: String get() =
    withCatchStringError {
      val containerClient = fileInfo.driver.getContainerClient(bucketName)
      // The rules come from the account's service properties, so every container in an account
      // shows the same set, each rule written as indented JSON on its own line.
      containerClient?.serviceClient?.properties?.cors?.let { rules ->
        buildString {
          for (rule in rules)
            append(BdtJson.toJson(rule, true, " ")).append(System.lineSeparator())
        }
      }
    } ?: ""
}

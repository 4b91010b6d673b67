/*
 * Lists the ways to authenticate to Azure Blob storage, each pairing a display label with a
 * curried function that applies the chosen credential to a BlobServiceClientBuilder; authByText
 * maps a label back to its constant.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.azure

import com.azure.core.credential.BasicAuthenticationCredential
import com.azure.storage.blob.BlobServiceClientBuilder
import com.azure.storage.common.StorageSharedKeyCredential
import org.jetbrains.hdfsplugin.hdfs.settings.AzureConnectionData
import java.io.Serializable

enum class AzureAuthentication(
        val text: String,
        val authProvider: (connectionData: AzureConnectionData) -> (builder: BlobServiceClientBuilder) -> BlobServiceClientBuilder
) : Serializable {
    /**
     * The account name comes from usernameV2 and the key from keyV2, both read through their
     * userName property.
     */
    USERNAME_AND_KEY("By username and key",
            { connectionData ->
                { builder ->
                    builder.credential(
                            StorageSharedKeyCredential(connectionData.usernameV2?.userName, connectionData.keyV2?.userName)
                    )
                }
            }),
    CONNECTION_STRING("By connection string",
            { connectionData -> { builder -> builder.connectionString(connectionData.connectionStringV2?.userName) } }),
    SAS_TOKEN("By SAS token",
            { connectionData -> { builder -> builder.sasToken(connectionData.tokenV2?.userName) } }),
    BASIC_AUTH("By basic auth username and password",
            { connectionData -> {builder -> builder.credential(
                BasicAuthenticationCredential(connectionData.usernameV2?.userName, connectionData.basic?.passwordAsString)
            )}});

    companion object {
        /**
         * Matches the label exactly, so a lowercase or otherwise different string finds nothing
         * and the !! throws a NullPointerException.
         */
        fun authByText(text: String): AzureAuthentication =
                values().firstOrNull { it.text == text }!!
    }
}

/*
 * Client for the Glue Data Catalog in the connection's region, built on the AWS SDK GlueClient.
 * The SDK client is built lazily with the connection's credentials, proxy and SSL setting.
 * Connecting lists at most one database, and getColumns reads one table's columns.
 */
package com.jetbrains.bigdatatools.glue.client

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.connection.MonitoringClient
import com.jetbrains.bigdatatools.glue.monitoring.models.GlueColumnInfo
import com.jetbrains.bigdatatools.glue.monitoring.models.TableId
import org.com.jetbrains.bigdatatools.aws.common.connection.AwsConnectionUtils
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AwsAuthUtil
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import software.amazon.awssdk.regions.Region
import software.amazon.awssdk.services.glue.GlueClient

/**
 * Reads the Glue Data Catalog of the connection's region with the connection's credentials and proxy.
 */
class BdtGlueClient(project: Project?, private val connectionData: AwsCompatibleConnectionData) : MonitoringClient(project) {
  /**
   * Lazy: the region, credentials and HTTP client are read when the first request is made, not
   * when this object is created.
   */
  private val glue: GlueClient by lazy {
    GlueClient.builder()
      .region(Region.of(connectionData.region))
      .credentialsProvider(AwsAuthUtil.getPrimaryAuthentication(connectionData).credentialsProvider.credentials)
      .httpClient(AwsConnectionUtils.createHttpClient(connectionData.proxy, connectionData.trustAllSsl == true))
      .build()
  }

  override val realUri: String
    get() = "https://console.aws.amazon.com/glue/home?region=${connectionData.region}"

  override fun connectInner(calledByUser: Boolean) {
    // Asks for a single database only, enough to make one real call with the region and
    // credentials.
    glue.getDatabases { it.maxResults(1) }
  }

  fun getColumns(tableId: TableId): List<GlueColumnInfo> {
    val table = glue.getTable { it.databaseName(tableId.database).name(tableId.table) }.table()
    // Storage descriptor columns come first with partitionKey false, then partition keys with
    // true. A missing type or comment becomes an empty string, and a missing list adds nothing.
    return table.storageDescriptor()?.columns().orEmpty().map { GlueColumnInfo(it.name(), it.type() ?: "", it.comment() ?: "", false) } +
           table.partitionKeys().orEmpty().map { GlueColumnInfo(it.name(), it.type() ?: "", it.comment() ?: "", true) }
  }

  override fun dispose() {
    glue.close()
  }
}

/*
 * Derives, from a described cluster, the endpoints shown for its applications, one or more entries
 * per known application name. Each URL template has %s where the master's address is filled in
 * later. A port comes from the cluster's configuration classification when the property is set
 * there, else from a fixed default. Hue, Tez and JupyterHub always use fixed ports.
 */
package org.com.jetbrains.bigdatatools.aws.emr.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.table.renderers.FieldName
import software.amazon.awssdk.services.emr.model.Cluster

/**
 * A web interface or service of a cluster's application; urlTemplate takes the master's address for %s.
 */
data class EmrClusterAppInfo(val name: String,
                             val application: String,
                             val version: String,
                             val type: EmrApplicationType,
                             @FieldName("URL") val urlTemplate: String) : RemoteInfo {
  /**
   * Every name fromCluster produces is distinct, so within one cluster's list the id picks out one
   * entry.
   */
  val id: String
    get() = name

  companion object {
    /**
     * The type column is left out of the rendered columns.
     */
    val renderableColumns = listOf(EmrClusterAppInfo::name, EmrClusterAppInfo::application, EmrClusterAppInfo::version,
                                   EmrClusterAppInfo::urlTemplate)

    /**
     * The interfaces of the cluster's applications on the master; a port the cluster's configurations set is used
     * instead of the default one.
     */
    fun fromCluster(cluster: Cluster): List<EmrClusterAppInfo> = cluster.applications().orEmpty().flatMap { app ->
      fun info(name: String, type: EmrApplicationType, scheme: String, port: String, path: String = "") =
        EmrClusterAppInfo(name, app.name(), app.version() ?: "", type, "$scheme://%s:$port$path")
      when (app.name()) {
        "Spark" -> listOf(info("Spark History Server", EmrApplicationType.SPARK_HISTORY_MONITORING, "http",
                               cluster.port("spark-defaults", "spark.history.ui.port", "18080")))
        "Hadoop" -> listOf(info("YARN ResourceManager", EmrApplicationType.HADOOP_MONITORING, "http",
                                cluster.port("yarn-site", "yarn.resourcemanager.webapp.address", "8088")),
                           info("HDFS NameNode", EmrApplicationType.HDFS, "hdfs", cluster.port("core-site", "fs.defaultFS", "8020")),
                           info("HDFS NameNode UI", EmrApplicationType.WEB, "http",
                                cluster.port("hdfs-site", "dfs.namenode.http-address", "9870")))
        "Zeppelin" -> listOf(info("Zeppelin", EmrApplicationType.ZEPPELIN, "http", cluster.port("zeppelin-site", "zeppelin.server.port", "8890")))
        "Hive" -> listOf(info("Hive Metastore", EmrApplicationType.HIVE_METASTORE, "thrift", cluster.port("hive-site", "hive.metastore.port", "9083")))
        "Flink" -> listOf(info("Flink History Server", EmrApplicationType.FLINK, "http",
                               cluster.port("flink-conf", "historyserver.web.port", "8082")))
        "Hue" -> listOf(info("Hue", EmrApplicationType.WEB, "http", "8888"))
        "Livy" -> listOf(info("Livy", EmrApplicationType.WEB, "http", cluster.port("livy-conf", "livy.server.port", "8998")))
        "Tez" -> listOf(info("Tez UI", EmrApplicationType.WEB, "http", "8080", "/tez-ui"))
        "JupyterHub" -> listOf(info("JupyterHub", EmrApplicationType.WEB, "https", "9443"))
        else -> emptyList()
      }
    }

    /**
     * The port of a property of the cluster's configurations (a port, or an address or URI ending in one).
     */
    private fun Cluster.port(classification: String, property: String, default: String): String =
      configurations().orEmpty().firstOrNull { it.classification() == classification }?.properties()?.get(property)
        ?.substringAfterLast(':')?.takeIf { it.isNotBlank() && it.all(Char::isDigit) } ?: default
  }
}

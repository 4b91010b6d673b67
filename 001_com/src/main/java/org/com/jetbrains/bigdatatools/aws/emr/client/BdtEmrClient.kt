/*
 * Wraps one SDK EmrClient for an EmrConnectionData and offers the calls the EMR monitoring needs:
 * list and describe clusters, list instances and steps, and terminate. The client is built on
 * first use from the connection's region, primary credentials, proxy and SSL flag, then reused.
 * Connection data changed afterwards does not reach an already built client. Paginated listings
 * are read to the end into lists.
 */
package org.com.jetbrains.bigdatatools.aws.emr.client

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.connection.MonitoringClient
import org.com.jetbrains.bigdatatools.aws.common.connection.AwsConnectionUtils
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AwsAuthUtil
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionData
import software.amazon.awssdk.regions.Region
import software.amazon.awssdk.services.emr.EmrClient
import software.amazon.awssdk.services.emr.model.Cluster
import software.amazon.awssdk.services.emr.model.ClusterState
import software.amazon.awssdk.services.emr.model.ClusterSummary
import software.amazon.awssdk.services.emr.model.Instance
import software.amazon.awssdk.services.emr.model.InstanceGroupType
import software.amazon.awssdk.services.emr.model.StepSummary

/**
 * Talks to the EMR service of the connection's region with the connection's credentials and proxy; the SDK's own
 * endpoint setting (aws.endpointUrl) points it elsewhere.
 */
class BdtEmrClient(project: Project?, private val connectionData: EmrConnectionData) : MonitoringClient(project) {
  /**
   * Volatile, so the unlocked first read in emr() sees a client that another thread built.
   */
  @Volatile
  private var client: EmrClient? = null

  override val realUri: String
    get() = "https://console.aws.amazon.com/emr/home?region=${connectionData.region}#/clusters"

  /**
   * Public entry to the connection check, with the same flag.
   */
  fun connect(calledByUser: Boolean) = connectInner(calledByUser)

  override fun connectInner(calledByUser: Boolean) {
    // Lists only RUNNING clusters and discards the result: the call only shows whether region,
    // credentials and network work, and an SDK failure propagates as an exception.
    emr().listClusters { it.clusterStates(ClusterState.RUNNING) }
  }

  /**
   * Double-checked: the outer read skips the lock once a client exists, and the inner read stops
   * two threads that both saw null from each building one.
   */
  private fun emr(): EmrClient = client ?: synchronized(this) {
    client ?: EmrClient.builder()
      .region(Region.of(connectionData.region))
      .credentialsProvider(AwsAuthUtil.getPrimaryAuthentication(connectionData).credentialsProvider.credentials)
      .httpClient(AwsConnectionUtils.createHttpClient(connectionData.proxy, connectionData.trustAllSsl == true))
      .build().also { client = it }
  }

  /**
   * The clusters in the given states, all clusters the service lists when no state is given.
   */
  fun getClusters(states: Collection<ClusterState> = emptyList()): List<ClusterSummary> =
    emr().listClustersPaginator { it.clusterStates(states) }.clusters().toList()

  /**
   * A single describeCluster call per invocation; EmrDataManager calls it separately for the
   * details and the applications models.
   */
  fun getCluster(clusterId: String): Cluster = emr().describeCluster { it.clusterId(clusterId) }.cluster()

  /**
   * One instance group type per call; EmrDataManager calls it for MASTER, CORE and TASK in turn.
   */
  fun getInstances(clusterId: String, type: InstanceGroupType): List<Instance> =
    emr().listInstancesPaginator { it.clusterId(clusterId).instanceGroupTypes(type) }.instances().toList()

  fun getSteps(clusterId: String): List<StepSummary> = emr().listStepsPaginator { it.clusterId(clusterId) }.steps().toList()

  fun terminateCluster(clusterId: String) {
    // The SDK's TerminateJobFlows takes a list of ids; exactly one is passed here.
    emr().terminateJobFlows { it.jobFlowIds(clusterId) }
  }

  override fun dispose() {
    // Closes the SDK client only if one was ever built.
    client?.close()
  }
}

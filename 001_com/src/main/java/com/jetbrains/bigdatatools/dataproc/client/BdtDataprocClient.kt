/*
 * Holds one lazily built pair of Dataproc gRPC clients, a cluster controller and a job controller
 * sharing an endpoint, channel and credentials. Both serve the cluster and job calls for the
 * connection's project and region. Every call goes through createClients, which builds the pair
 * once under a lock and publishes it in a volatile field. connectInner checks the connection by
 * listing one cluster, and dispose closes both clients if they were built.
 */
package com.jetbrains.bigdatatools.dataproc.client

import com.google.api.gax.core.CredentialsProvider
import com.google.api.gax.core.NoCredentialsProvider
import com.google.api.gax.grpc.GrpcCallContext
import com.google.api.gax.grpc.InstantiatingGrpcChannelProvider
import com.google.cloud.NoCredentials
import com.google.cloud.dataproc.v1.Cluster
import com.google.cloud.dataproc.v1.ClusterControllerClient
import com.google.cloud.dataproc.v1.ClusterControllerSettings
import com.google.cloud.dataproc.v1.Job
import com.google.cloud.dataproc.v1.JobControllerClient
import com.google.cloud.dataproc.v1.JobControllerSettings
import com.google.cloud.dataproc.v1.ListClustersRequest
import com.google.cloud.dataproc.v1.StopClusterRequest
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.connection.MonitoringClient
import com.jetbrains.bigdatatools.dataproc.settings.DataprocConnectionData
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthFactory
import io.grpc.ManagedChannelBuilder

/**
 * Talks to the Dataproc service (gRPC) of the connection's project and region with the connection's gcloud
 * credentials. The connection's endpoint replaces the region's service address; an `http://` endpoint is reached
 * over a plaintext channel, which carries no credentials.
 */
class BdtDataprocClient(project: Project?, private val connectionData: DataprocConnectionData) : MonitoringClient(project) {
  /**
   * Volatile so the unlocked first read in createClients sees a pair another thread has published.
   */
  @Volatile
  private var clients: Pair<ClusterControllerClient, JobControllerClient>? = null

  override val realUri: String
    get() = "https://console.cloud.google.com/dataproc/clusters?project=${connectionData.projectId}&region=${connectionData.region}"

  /**
   * A missing project id becomes an empty string and is sent as such.
   */
  private val projectId: String
    get() = connectionData.projectId ?: ""

  fun connect(calledByUser: Boolean) = connectInner(calledByUser)

  /**
   * One page of clusters, asked once: an unreachable endpoint fails at once instead of being retried.
   */
  override fun connectInner(calledByUser: Boolean) {
    // setPageSize(1) asks for at most one cluster per page.
    val request = ListClustersRequest.newBuilder().setProjectId(projectId).setRegion(connectionData.region).setPageSize(1).build()
    // An empty set of retryable codes turns retries off for this call only; calledByUser reaches
    // the credential provider only if this call builds the clients.
    createClients(calledByUser).first.listClustersCallable().call(request, GrpcCallContext.createDefault().withRetryableCodes(emptySet()))
  }

  /**
   * Double-checked: the outer read skips the lock once the pair exists, and the inner one keeps
   * two threads from both building it; calledByUser matters only for the call that builds.
   */
  private fun createClients(calledByUser: Boolean): Pair<ClusterControllerClient, JobControllerClient> = clients ?: synchronized(this) {
    clients ?: run {
      // A blank or missing endpoint counts as none.
      val endpoint = connectionData.endpoint?.trim()?.takeIf { it.isNotEmpty() }
      val plaintext = endpoint?.startsWith("http://") == true
      val address = endpoint?.removePrefix("http://")?.removePrefix("https://")?.removeSuffix("/")
                    ?: "${connectionData.region}-dataproc.googleapis.com:443"
      val channel = InstantiatingGrpcChannelProvider.newBuilder().setEndpoint(address).apply {
        // Only a plaintext endpoint changes the channel; others keep the provider's default TLS
        // channel.
        if (plaintext) setChannelConfigurator { builder: ManagedChannelBuilder<*> -> builder.usePlaintext() }
      }.build()
      // A plaintext channel gets no credentials; otherwise a gcloud provider whose credentials are
      // NoCredentials is replaced by NoCredentialsProvider.
      val credentials: CredentialsProvider = if (plaintext) NoCredentialsProvider.create()
      else GcloudAuthFactory.createCredentialProvider(project, connectionData, calledByUser).let {
        if (it.credentials is NoCredentials) NoCredentialsProvider.create() else it
      }
      val clusterClient = ClusterControllerClient.create(ClusterControllerSettings.newBuilder().setEndpoint(address)
                                                           .setCredentialsProvider(credentials).setTransportChannelProvider(channel).build())
      val jobClient = JobControllerClient.create(JobControllerSettings.newBuilder().setEndpoint(address)
                                                   .setCredentialsProvider(credentials).setTransportChannelProvider(channel).build())
      (clusterClient to jobClient).also { clients = it }
    }
  }

  private fun clusterClient() = createClients(false).first

  /**
   * iterateAll fetches every page, and toList collects them all before returning.
   */
  fun getClusters(): List<Cluster> = clusterClient().listClusters(projectId, connectionData.region).iterateAll().toList()

  fun getCluster(clusterName: String): Cluster = clusterClient().getCluster(projectId, connectionData.region, clusterName)

  /**
   * Asks the service to stop the cluster; the cluster goes STOPPING, then STOPPED.
   */
  fun stopCluster(clusterName: String) {
    clusterClient().stopClusterCallable().call(StopClusterRequest.newBuilder().setProjectId(projectId)
                                                 .setRegion(connectionData.region).setClusterName(clusterName).build())
  }

  /**
   * Returns the service's answer, not the job passed in.
   */
  fun submitJob(job: Job): Job = createClients(false).second.submitJob(projectId, connectionData.region, job)

  override fun dispose() {
    clients?.let {
      it.first.close()
      it.second.close()
    }
  }
}

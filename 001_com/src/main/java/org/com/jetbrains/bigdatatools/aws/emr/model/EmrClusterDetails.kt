/*
 * Builds a three-part cluster view from an SDK Cluster. fromCluster reads the summary, network and
 * configuration fields in turn, builds one RemoteInfo object for each part, and wraps all three.
 * Missing strings become empty strings instead of null, so the part classes' null defaults are
 * never used on this path. Timestamps become java.util.Date or stay null. Tag and application
 * lists are each flattened into a single comma-separated string.
 */
package org.com.jetbrains.bigdatatools.aws.emr.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import software.amazon.awssdk.services.emr.model.Cluster
import java.util.Date

data class EmrClusterDetails(val summary: EmrClusterSummary,
                             val configuration: EmrClusterConfiguration,
                             val network: EmrClusterNetwork) : RemoteInfo {
  companion object {
    fun fromCluster(cluster: Cluster): EmrClusterDetails {

      //summary
      val id = cluster.id() ?: ""
      val name = cluster.name() ?: ""
      // Timeline instants are converted to Date; a missing creation or end time stays null instead
      // of becoming a default value.
      val creationDate = cluster.status().timeline().creationDateTime()?.let { Date.from(it) }
      val endDate = cluster.status().timeline().endDateTime()?.let { Date.from(it) }
      // The two flags are passed on as returned, with no default applied.
      val autoTerminate = cluster.autoTerminate()
      val terminationProtected = cluster.terminationProtected()
      // Key and value are joined by "=", and pairs are joined by ", ": key "env",
      // value "dev" gives "env=dev".
      val tags = cluster.tags()?.joinToString { it.key() + "=" + it.value() } ?: ""
      val masterPublicDnsName = cluster.masterPublicDnsName() ?: ""
      val reasonMessage = cluster.status().stateChangeReason()?.message() ?: ""
      val summary = EmrClusterSummary(id, name, creationDate, endDate, autoTerminate, terminationProtected, tags, masterPublicDnsName,
                                      reasonMessage)

      //network
      val ec2InstanceAttributes = cluster.ec2InstanceAttributes()
      val availabilityZone = ec2InstanceAttributes.ec2AvailabilityZone() ?: ""
      val subnetId = ec2InstanceAttributes.ec2SubnetId() ?: ""
      val autoScalingRole = cluster.autoScalingRole() ?: ""
      val network = EmrClusterNetwork(availabilityZone, subnetId, autoScalingRole)

      //configuration
      val releaseLabel = cluster.releaseLabel() ?: ""
      // Each application is written as its name, a space and its version, and entries are joined
      // by ", ": Spark 3.1.2 and Hive 3.1.2 give "Spark 3.1.2, Hive 3.1.2".
      val applications = cluster.applications()?.joinToString { it.name() + " " + it.version() } ?: ""
      val logUri = cluster.logUri() ?: ""
      val customAmiId = cluster.customAmiId() ?: ""
      // The arguments are positional, so they must stay in constructor order: release label,
      // applications, log URI, AMI ID.
      val configuration = EmrClusterConfiguration(releaseLabel, applications, logUri, customAmiId)

      return EmrClusterDetails(summary, configuration, network)
    }
  }
}

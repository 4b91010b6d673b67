/*
 * Wraps an SDK Instance with the kind of its instance group and exposes its fields as Strings for
 * the instance table, with "" in place of any missing value except the id.
 */
package org.com.jetbrains.bigdatatools.aws.emr.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import software.amazon.awssdk.services.emr.model.Instance
import software.amazon.awssdk.services.emr.model.InstanceGroupType

/**
 * A machine of a cluster with the kind of its instance group.
 */
data class EmrClusterInstanceInfo(val type: InstanceGroupType, val instance: Instance) : RemoteInfo {
  /**
   * Unlike the other properties it has no fallback, so it reflects whatever instance.id() returns.
   */
  val id: String
    get() = instance.id()

  val ec2InstanceId: String
    get() = instance.ec2InstanceId() ?: ""

  /**
   * stateAsString keeps the raw state text, including values the SDK enum does not know.
   */
  val state: String
    get() = instance.status()?.stateAsString() ?: ""

  val instanceType: String
    get() = instance.instanceType() ?: ""

  val privateIp: String
    get() = instance.privateIpAddress() ?: ""

  /**
   * The public DNS name as given, without scheme or port.
   */
  val publicUrl: String
    get() = instance.publicDnsName() ?: ""

  companion object {
    /**
     * Column order of the instance table; the type column follows the id.
     */
    val renderableColumns = listOf(EmrClusterInstanceInfo::id, EmrClusterInstanceInfo::type, EmrClusterInstanceInfo::state,
                                   EmrClusterInstanceInfo::instanceType, EmrClusterInstanceInfo::privateIp,
                                   EmrClusterInstanceInfo::publicUrl, EmrClusterInstanceInfo::ec2InstanceId)
  }
}

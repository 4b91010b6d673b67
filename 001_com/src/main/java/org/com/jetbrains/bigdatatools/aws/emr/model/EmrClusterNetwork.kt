/*
 * Holds a cluster's availability zone, subnet ID and auto-scaling role as nullable strings, shared
 * as RemoteInfo.
 */
package org.com.jetbrains.bigdatatools.aws.emr.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.table.renderers.FieldName

data class EmrClusterNetwork(
  val availabilityZone: String? = null,
  @FieldName("Subnet Id") val subnetId: String? = null,
  @FieldName("Auto Scaling role") val autoScaleRole: String? = null
) : RemoteInfo

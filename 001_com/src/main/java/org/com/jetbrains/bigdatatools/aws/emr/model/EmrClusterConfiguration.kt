/*
 * Holds a cluster's release label, application list, log location and custom AMI ID as nullable
 * strings, shared as RemoteInfo.
 */
package org.com.jetbrains.bigdatatools.aws.emr.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.table.renderers.FieldName

data class EmrClusterConfiguration(
  val releaseLabel: String? = null,
  val applications: String? = null,
  @FieldName("Log URI") val logUri: String? = null,
  @FieldName("Custom AMI ID") val customAmiId: String? = null
) : RemoteInfo

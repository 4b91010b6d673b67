/*
 * A flat record of a cluster's summary fields for display, with FieldName giving three columns
 * their shown titles.
 */
package org.com.jetbrains.bigdatatools.aws.emr.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.table.renderers.FieldName
import java.util.Date

/**
 * autoTerminate and terminationProtected are nullable, so a row can show neither true nor false.
 * Tags are a single String.
 */
data class EmrClusterSummary(@FieldName("ID") val id: String,
                             val name: String,
                             val creationDate: Date?,
                             val endDate: Date?,
                             val autoTerminate: Boolean?,
                             val terminationProtected: Boolean?,
                             val tags: String,
                             @FieldName("Master public DNS") val masterPublicDnsName: String,
                             @FieldName("State reason") val reasonMessage: String) : RemoteInfo

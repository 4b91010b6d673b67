/*
 * Tests EMR connection settings by building a client with no project, connecting and listing
 * clusters; `use` closes the client even when a call throws.
 */
package org.com.jetbrains.bigdatatools.aws.emr.settings

import com.intellij.openapi.util.use
import org.com.jetbrains.bigdatatools.aws.emr.client.BdtEmrClient
import software.amazon.awssdk.services.emr.model.ClusterSummary

object EmrConnectionChecker {
  fun checkConnection(connectionData: EmrConnectionData): List<ClusterSummary> = BdtEmrClient(null, connectionData).use { client ->
    client.connect(true)
    client.getClusters()
  }
}

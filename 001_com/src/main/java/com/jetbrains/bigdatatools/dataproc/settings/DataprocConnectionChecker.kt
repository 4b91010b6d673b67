/*
 * Tests a Dataproc connection by connecting a fresh client and returning the clusters it lists.
 */
package com.jetbrains.bigdatatools.dataproc.settings

import com.google.cloud.dataproc.v1.Cluster
import com.intellij.openapi.util.use
import com.jetbrains.bigdatatools.dataproc.client.BdtDataprocClient

object DataprocConnectionChecker {
  fun checkConnection(connectionData: DataprocConnectionData): List<Cluster> {
    val client = BdtDataprocClient(null, connectionData)
    // use disposes the client after the block, even when connecting or listing throws.
    return client.use {
      it.connect(true)
      it.getClusters()
    }
  }
}

/*
 * Names the states a cluster filter stores and maps each to the Dataproc ClusterStatus.State it
 * matches.
 */
package com.jetbrains.bigdatatools.dataproc.model

import com.google.cloud.dataproc.v1.ClusterStatus
import java.util.Locale

/**
 * The cluster states the cluster list can be filtered by.
 */
enum class DataprocClusterState(val state: ClusterStatus.State) {
  CREATING(ClusterStatus.State.CREATING),
  RUNNING(ClusterStatus.State.RUNNING),
  UPDATING(ClusterStatus.State.UPDATING),
  STOPPING(ClusterStatus.State.STOPPING),
  STOPPED(ClusterStatus.State.STOPPED),
  STARTING(ClusterStatus.State.STARTING),
  DELETING(ClusterStatus.State.DELETING),
  ERROR(ClusterStatus.State.ERROR);

  /**
   * Example: STOPPING gives "Stopping", titled in the default locale.
   */
  fun getTitle(): String = name.lowercase().replaceFirstChar { it.titlecase(Locale.getDefault()) }
}

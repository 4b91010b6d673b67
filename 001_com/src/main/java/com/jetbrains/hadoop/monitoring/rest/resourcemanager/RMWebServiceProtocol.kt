package com.jetbrains.hadoop.monitoring.rest.resourcemanager

import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ActivitiesInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.AppActivitiesInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.AppAttemptInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.AppInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.AppPriority
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.AppQueue
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.AppTimeoutInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ApplicationStatisticsInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ApplicationSubmissionContextInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ApplicationTimeoutType
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ClusterInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ClusterMetricsInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ClusterUserInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.DelegationToken
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.NodeInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.NodeToLabelsEntryList
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.RMQueueAclInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ReservationInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ReservationSubmissionRequestInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.ReservationUpdateRequestInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.SchedulerTypeInfo
import com.jetbrains.hadoop.monitoring.rest.resourcemanager.dao.YarnApplicationState

/**
 * It is a protocol for RMWebServices. Makes the operations (REST API) provided
 * by RMWebServices as standalone.
 */
interface RMWebServiceProtocol {
  /**
   * This method retrieves general information of the cluster.
   * @return ClusterInfo
   */
  fun getClusterInfo(): ClusterInfo

  /**
   * This method retrieves user information of the cluster.
   * @return ClusterUserInfo
   */
  fun getClusterUserInfo(): ClusterUserInfo?

  /**
   * This method retrieves cluster metrics information that provides overall
   * cluster health.
   * @return ClusterMetricsInfo
   */
  fun getClusterMetricsInfo(): ClusterMetricsInfo

  /**
   * This method retrieves the current scheduler status.
   *
   * @return the current scheduler status
   */
  fun getSchedulerInfo(): SchedulerTypeInfo

  /**
   * Dumps the scheduler logs for the time got.
   *
   * @param time the period of time.
   */
  fun dumpSchedulerLogs(time: String)

  /**
   * This method retrieves all the nodes information in the cluster.
   *
   * @return all nodes in the cluster if specified in the request
   */
  fun getNodes(states: String? = null): List<NodeInfo>

  /**
   * This method retrieves the node information for a given nodeId.
   *
   * @param nodeId the node ID
   * @return the information about the node in question
   */
  fun getNode(nodeId: String): NodeInfo?

  /**
   * Get a list of apps, filtering on users and queues.
   *
   * @param statesQuery states
   * @param finalStatusQuery final states
   * @param user user
   * @param queue queue
   * @param limit limit
   * @param startedBegin started begin
   * @param startedEnd started end
   * @param finishBegin finish begin
   * @param finishEnd finish end
   * @param applicationTypes types
   * @return a list of applications
   */
  fun getApps(
    statesQuery: String? = null, finalStatusQuery: String? = null, user: String? = null, queue: String? = null,
    limit: Int? = null, startedBegin: String? = null, startedEnd: String? = null,
    finishBegin: String? = null, finishEnd: String? = null, applicationTypes: Set<String>? = null,
    applicationTags: Set<String>? = null, unselectedFields: Set<String>? = null
  ): List<AppInfo>


  /**
   * Get the report of activities
   *
   * @param nodeId node id
   * @return activities for current node
   */
  fun getActivities(nodeId: String? = null): ActivitiesInfo?


  fun getAppActivities(appId: String? = null, time: String? = null): AppActivitiesInfo?

  /**
   * Get the statistics of applications
   *
   * @param stateQueries states
   * @param typeQueries types
   * @return app statistics
   */
  fun getAppStatistics(stateQueries: Set<String>? = null, typeQueries: Set<String>? = null): ApplicationStatisticsInfo


  /**
   * This method retrieves the application information for a given
   * applicationId.
   *
   * @param appId the application ID
   * @param unselectedFields AppReport fields excluded from result
   * @return the information about the application in question
   */
  fun getApp(appId: String, unselectedFields: Set<String>? = null): AppInfo?


  /** This method retrieves the application's overall state. */
  fun getAppState(appId: String): YarnApplicationState?


  /**
   * Updates the application's state.
   * @param targetState the target state
   * @param appId id
   * @return the target state that is being saved.
   */
  fun updateAppState(appId: String, targetState: YarnApplicationState): YarnApplicationState?

  /**
   * Replace the labels of nodes in cluster.
   *
   * @param newNodeToLabels nodeLabelsName list
   */
  fun replaceLabelsOnNodes(newNodeToLabels: NodeToLabelsEntryList)


  /**
   * Replace the labels of node in cluster.
   *
   * @param newNodeLabelsName nodeLabelsName
   * @param nodeId nodeId
   */
  fun replaceLabelsOnNode(newNodeLabelsName: Set<String>, nodeId: String)


  /**
   * The labels to drop come as a set, so duplicates cannot be passed; nothing is returned.
   */
  fun removeFromCluserNodeLabels(oldNodeLabels: Set<String>)

  /**
   * Null is a possible result. updateApplicationPriority below takes the priority before appId,
   * the reverse of updateAppState.
   */
  fun getAppPriority(appId: String): AppPriority?

  fun updateApplicationPriority(targetPriority: AppPriority, appId: String)

  /**
   * Null is a possible result here, while updateAppQueue declares a non-null AppQueue and takes
   * appId first.
   */
  fun getAppQueue(appId: String): AppQueue?
  fun updateAppQueue(appId: String, targetQueue: AppQueue): AppQueue

  /**
   * Returns Unit, so no application id is handed back to the caller through this interface.
   */
  fun createNewApplication()

  /**
   * Returns nothing, so the submission outcome is not reported through the return value.
   */
  fun submitApplication(newApp: ApplicationSubmissionContextInfo)

  fun postDelegationToken(tokenData: DelegationToken)

  /**
   * Neither this nor cancelDelegationToken takes a token argument or returns a value.
   */
  fun postDelegationTokenExpiration()

  fun cancelDelegationToken()

  /**
   * Like createNewApplication, returns Unit, so no reservation id reaches the caller.
   */
  fun createNewReservation()

  fun submitReservation(resContext: ReservationSubmissionRequestInfo)

  fun updateReservation(resContext: ReservationUpdateRequestInfo)

  /**
   * startTime 0 and endTime Long.MAX_VALUE cover every non-negative Long, so a call with only a
   * queue gets an open time window.
   */
  fun listReservation(
    queue: String? = null, reservationId: String? = null, startTime: Long = 0, endTime: Long = Long.MAX_VALUE,
    includeResourceAllocations: Boolean = false
  ): List<ReservationInfo>


  /**
   * One timeout type may give null, while getAppTimeouts below returns a non-null list.
   */
  fun getAppTimeout(appId: String, type: ApplicationTimeoutType): AppTimeoutInfo?


  fun getAppTimeouts(appId: String): List<AppTimeoutInfo>


  /**
   * The timeout comes before appId here, the reverse of getAppTimeout and updateAppState.
   */
  fun updateApplicationTimeout(appTimeout: AppTimeoutInfo, appId: String)

  /**
   * The list type is nullable, so callers must handle null separately from an empty list.
   */
  fun getAppAttempts(appId: String): List<AppAttemptInfo>?

  fun checkUserAccessToQueue(queue: String, username: String, queueAclType: String): RMQueueAclInfo?

}

/*
 * Exposes a Kafka AdminClient through the Admin interface and as an IntelliJ Disposable, so its
 * lifetime can follow a parent in the platform's disposal tree. Every Admin method here is a
 * one-line forward to the wrapped client: the same arguments go in and the client's result object
 * comes back unchanged, with no checks, caching or retries added. The only logic of its own is in
 * dispose, which closes the client inside a block handed to executeOnPooledThread, caps the wait
 * at ten seconds and logs any failure instead of throwing it. Callers can therefore end the client
 * either with close(timeout) or by disposing the wrapper.
 */
package com.jetbrains.bigdatatools.kafka.client

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import java.time.Duration
import java.util.Optional
import org.apache.kafka.clients.admin.AbortTransactionOptions
import org.apache.kafka.clients.admin.AbortTransactionResult
import org.apache.kafka.clients.admin.AbortTransactionSpec
import org.apache.kafka.clients.admin.Admin
import org.apache.kafka.clients.admin.AdminClient
import org.apache.kafka.clients.admin.AlterClientQuotasOptions
import org.apache.kafka.clients.admin.AlterClientQuotasResult
import org.apache.kafka.clients.admin.AlterConfigOp
import org.apache.kafka.clients.admin.AlterConfigsOptions
import org.apache.kafka.clients.admin.AlterConfigsResult
import org.apache.kafka.clients.admin.AlterConsumerGroupOffsetsOptions
import org.apache.kafka.clients.admin.AlterConsumerGroupOffsetsResult
import org.apache.kafka.clients.admin.AlterPartitionReassignmentsOptions
import org.apache.kafka.clients.admin.AlterPartitionReassignmentsResult
import org.apache.kafka.clients.admin.AlterReplicaLogDirsOptions
import org.apache.kafka.clients.admin.AlterReplicaLogDirsResult
import org.apache.kafka.clients.admin.AlterUserScramCredentialsOptions
import org.apache.kafka.clients.admin.AlterUserScramCredentialsResult
import org.apache.kafka.clients.admin.Config
import org.apache.kafka.clients.admin.CreateAclsOptions
import org.apache.kafka.clients.admin.CreateAclsResult
import org.apache.kafka.clients.admin.CreateDelegationTokenOptions
import org.apache.kafka.clients.admin.CreateDelegationTokenResult
import org.apache.kafka.clients.admin.CreatePartitionsOptions
import org.apache.kafka.clients.admin.CreatePartitionsResult
import org.apache.kafka.clients.admin.CreateTopicsOptions
import org.apache.kafka.clients.admin.CreateTopicsResult
import org.apache.kafka.clients.admin.DeleteAclsOptions
import org.apache.kafka.clients.admin.DeleteAclsResult
import org.apache.kafka.clients.admin.DeleteConsumerGroupOffsetsOptions
import org.apache.kafka.clients.admin.DeleteConsumerGroupOffsetsResult
import org.apache.kafka.clients.admin.DeleteConsumerGroupsOptions
import org.apache.kafka.clients.admin.DeleteConsumerGroupsResult
import org.apache.kafka.clients.admin.DeleteRecordsOptions
import org.apache.kafka.clients.admin.DeleteRecordsResult
import org.apache.kafka.clients.admin.DeleteTopicsOptions
import org.apache.kafka.clients.admin.DeleteTopicsResult
import org.apache.kafka.clients.admin.DescribeAclsOptions
import org.apache.kafka.clients.admin.DescribeAclsResult
import org.apache.kafka.clients.admin.DescribeClientQuotasOptions
import org.apache.kafka.clients.admin.DescribeClientQuotasResult
import org.apache.kafka.clients.admin.DescribeClusterOptions
import org.apache.kafka.clients.admin.DescribeClusterResult
import org.apache.kafka.clients.admin.DescribeConfigsOptions
import org.apache.kafka.clients.admin.DescribeConfigsResult
import org.apache.kafka.clients.admin.DescribeConsumerGroupsOptions
import org.apache.kafka.clients.admin.DescribeConsumerGroupsResult
import org.apache.kafka.clients.admin.DescribeDelegationTokenOptions
import org.apache.kafka.clients.admin.DescribeDelegationTokenResult
import org.apache.kafka.clients.admin.DescribeFeaturesOptions
import org.apache.kafka.clients.admin.DescribeFeaturesResult
import org.apache.kafka.clients.admin.DescribeLogDirsOptions
import org.apache.kafka.clients.admin.DescribeLogDirsResult
import org.apache.kafka.clients.admin.DescribeProducersOptions
import org.apache.kafka.clients.admin.DescribeProducersResult
import org.apache.kafka.clients.admin.DescribeReplicaLogDirsOptions
import org.apache.kafka.clients.admin.DescribeReplicaLogDirsResult
import org.apache.kafka.clients.admin.DescribeTopicsOptions
import org.apache.kafka.clients.admin.DescribeTopicsResult
import org.apache.kafka.clients.admin.DescribeTransactionsOptions
import org.apache.kafka.clients.admin.DescribeTransactionsResult
import org.apache.kafka.clients.admin.DescribeUserScramCredentialsOptions
import org.apache.kafka.clients.admin.DescribeUserScramCredentialsResult
import org.apache.kafka.clients.admin.ElectLeadersOptions
import org.apache.kafka.clients.admin.ElectLeadersResult
import org.apache.kafka.clients.admin.ExpireDelegationTokenOptions
import org.apache.kafka.clients.admin.ExpireDelegationTokenResult
import org.apache.kafka.clients.admin.FeatureUpdate
import org.apache.kafka.clients.admin.ListConsumerGroupOffsetsOptions
import org.apache.kafka.clients.admin.ListConsumerGroupOffsetsResult
import org.apache.kafka.clients.admin.ListConsumerGroupsOptions
import org.apache.kafka.clients.admin.ListConsumerGroupsResult
import org.apache.kafka.clients.admin.ListOffsetsOptions
import org.apache.kafka.clients.admin.ListOffsetsResult
import org.apache.kafka.clients.admin.ListPartitionReassignmentsOptions
import org.apache.kafka.clients.admin.ListPartitionReassignmentsResult
import org.apache.kafka.clients.admin.ListTopicsOptions
import org.apache.kafka.clients.admin.ListTopicsResult
import org.apache.kafka.clients.admin.ListTransactionsOptions
import org.apache.kafka.clients.admin.ListTransactionsResult
import org.apache.kafka.clients.admin.NewPartitionReassignment
import org.apache.kafka.clients.admin.NewPartitions
import org.apache.kafka.clients.admin.NewTopic
import org.apache.kafka.clients.admin.OffsetSpec
import org.apache.kafka.clients.admin.RecordsToDelete
import org.apache.kafka.clients.admin.RemoveMembersFromConsumerGroupOptions
import org.apache.kafka.clients.admin.RemoveMembersFromConsumerGroupResult
import org.apache.kafka.clients.admin.RenewDelegationTokenOptions
import org.apache.kafka.clients.admin.RenewDelegationTokenResult
import org.apache.kafka.clients.admin.UnregisterBrokerOptions
import org.apache.kafka.clients.admin.UnregisterBrokerResult
import org.apache.kafka.clients.admin.UpdateFeaturesOptions
import org.apache.kafka.clients.admin.UpdateFeaturesResult
import org.apache.kafka.clients.admin.UserScramCredentialAlteration
import org.apache.kafka.clients.consumer.OffsetAndMetadata
import org.apache.kafka.common.ElectionType
import org.apache.kafka.common.Metric
import org.apache.kafka.common.MetricName
import org.apache.kafka.common.TopicCollection
import org.apache.kafka.common.TopicPartition
import org.apache.kafka.common.TopicPartitionReplica
import org.apache.kafka.common.acl.AclBinding
import org.apache.kafka.common.acl.AclBindingFilter
import org.apache.kafka.common.annotation.InterfaceStability
import org.apache.kafka.common.config.ConfigResource
import org.apache.kafka.common.quota.ClientQuotaAlteration
import org.apache.kafka.common.quota.ClientQuotaFilter

/**
 * The wrapper takes ownership of the passed AdminClient, because both close and dispose shut it
 * down; code that keeps its own reference must not use it after either call. Overloads that Admin
 * supplies as default methods, such as one-argument createTopics or listTopics(), are not
 * overridden, so they build default options and reach the two-argument forwards below.
 */
class BdtKafkaAdminClient(private val adminClient: AdminClient) : Admin, Disposable {

  companion object {
    /**
     * Inside the companion object `this` is the companion itself, so the logger's category is
     * taken from the companion's class rather than from the outer class.
     */
    private val logger = Logger.getInstance(this::class.java)
  }

  /**
   * Like the other forwards, this returns as soon as the request is handed over; the outcome is
   * read later from the futures held by the returned result object.
   */
  override fun abortTransaction(spec: AbortTransactionSpec?, options: AbortTransactionOptions?): AbortTransactionResult {
    return adminClient.abortTransaction(spec, options)
  }

  override fun alterClientQuotas(entries: MutableCollection<ClientQuotaAlteration>?, options: AlterClientQuotasOptions?): AlterClientQuotasResult {
    return adminClient.alterClientQuotas(entries, options)
  }

  /**
   * The annotation matches the deprecated whole-config method on Admin; it replaces each
   * resource's config with the Config given, unlike incrementalAlterConfigs further down.
   */
  @Deprecated("Deprecated in Java")
  override fun alterConfigs(configs: MutableMap<ConfigResource, Config>?, options: AlterConfigsOptions?): AlterConfigsResult {
    return adminClient.alterConfigs(configs, options)
  }

  /**
   * The offsets map sets a committed offset per partition for the group, for example {orders-0 ->
   * OffsetAndMetadata(42)} moves that group's position on partition 0 to offset 42.
   */
  override fun alterConsumerGroupOffsets(groupId: String?, offsets: MutableMap<TopicPartition, OffsetAndMetadata>?, options: AlterConsumerGroupOffsetsOptions?): AlterConsumerGroupOffsetsResult {
    return adminClient.alterConsumerGroupOffsets(groupId, offsets, options)
  }

  /**
   * In this map an empty Optional value asks Kafka to cancel the pending reassignment of that
   * partition, while a present NewPartitionReassignment sets its target replica list.
   */
  override fun alterPartitionReassignments(reassignments: MutableMap<TopicPartition, Optional<NewPartitionReassignment>>?, options: AlterPartitionReassignmentsOptions?): AlterPartitionReassignmentsResult {
    return adminClient.alterPartitionReassignments(reassignments, options)
  }

  override fun alterReplicaLogDirs(replicaAssignment: MutableMap<TopicPartitionReplica, String>?, options: AlterReplicaLogDirsOptions?): AlterReplicaLogDirsResult {
    return adminClient.alterReplicaLogDirs(replicaAssignment, options)
  }

  override fun alterUserScramCredentials(alterations: MutableList<UserScramCredentialAlteration>?, options: AlterUserScramCredentialsOptions?): AlterUserScramCredentialsResult {
    return adminClient.alterUserScramCredentials(alterations, options)
  }

  /**
   * Unlike dispose, this closes the wrapped client on the caller's thread and waits up to the
   * given timeout there. Admin's no-argument close() default also ends up here.
   */
  override fun close(timeout: Duration?) {
    adminClient.close(timeout)
  }

  override fun createAcls(bindings: MutableCollection<AclBinding>?, options: CreateAclsOptions?): CreateAclsResult {
    return adminClient.createAcls(bindings, options)
  }

  override fun createDelegationToken(options: CreateDelegationTokenOptions?): CreateDelegationTokenResult {
    return adminClient.createDelegationToken(options)
  }

  override fun createPartitions(newPartitions: MutableMap<String, NewPartitions>?, options: CreatePartitionsOptions?): CreatePartitionsResult {
    return adminClient.createPartitions(newPartitions, options)
  }

  /**
   * Each NewTopic carries its own name, partition count and replication factor, and the returned
   * result exposes one future per topic name, so one failing topic does not hide the others.
   */
  override fun createTopics(newTopics: MutableCollection<NewTopic>?, options: CreateTopicsOptions?): CreateTopicsResult {
    return adminClient.createTopics(newTopics, options)
  }

  override fun deleteAcls(filters: MutableCollection<AclBindingFilter>?, options: DeleteAclsOptions?): DeleteAclsResult {
    return adminClient.deleteAcls(filters, options)
  }

  /**
   * Only the listed partitions lose their committed offsets for the group; other partitions of the
   * group keep theirs.
   */
  override fun deleteConsumerGroupOffsets(groupId: String?, partitions: MutableSet<TopicPartition>?, options: DeleteConsumerGroupOffsetsOptions?): DeleteConsumerGroupOffsetsResult {
    return adminClient.deleteConsumerGroupOffsets(groupId, partitions, options)
  }

  override fun deleteConsumerGroups(groupIds: MutableCollection<String>?, options: DeleteConsumerGroupsOptions?): DeleteConsumerGroupsResult {
    return adminClient.deleteConsumerGroups(groupIds, options)
  }

  /**
   * Each RecordsToDelete entry names an offset per partition, and records before that offset are
   * removed, so an entry of 100 on orders-0 clears offsets 0 to 99.
   */
  override fun deleteRecords(recordsToDelete: MutableMap<TopicPartition, RecordsToDelete>?, options: DeleteRecordsOptions?): DeleteRecordsResult {
    return adminClient.deleteRecords(recordsToDelete, options)
  }

  /**
   * TopicCollection lets the caller pick topics either by name or by topic id; the wrapper passes
   * the choice through as given.
   */
  override fun deleteTopics(topics: TopicCollection?, options: DeleteTopicsOptions?): DeleteTopicsResult {
    return adminClient.deleteTopics(topics, options)
  }

  override fun describeAcls(filter: AclBindingFilter?, options: DescribeAclsOptions?): DescribeAclsResult {
    return adminClient.describeAcls(filter, options)
  }

  override fun describeClientQuotas(filter: ClientQuotaFilter?, options: DescribeClientQuotasOptions?): DescribeClientQuotasResult {
    return adminClient.describeClientQuotas(filter, options)
  }

  override fun describeCluster(options: DescribeClusterOptions?): DescribeClusterResult {
    return adminClient.describeCluster(options)
  }

  /**
   * Each ConfigResource names both a type and a name, so broker, topic and other configs can be
   * asked for in one call and are answered per resource.
   */
  override fun describeConfigs(resources: MutableCollection<ConfigResource>?, options: DescribeConfigsOptions?): DescribeConfigsResult {
    return adminClient.describeConfigs(resources, options)
  }

  override fun describeConsumerGroups(groupIds: MutableCollection<String>?, options: DescribeConsumerGroupsOptions?): DescribeConsumerGroupsResult {
    return adminClient.describeConsumerGroups(groupIds, options)
  }

  override fun describeDelegationToken(options: DescribeDelegationTokenOptions?): DescribeDelegationTokenResult {
    return adminClient.describeDelegationToken(options)
  }

  override fun describeFeatures(options: DescribeFeaturesOptions?): DescribeFeaturesResult {
    return adminClient.describeFeatures(options)
  }

  /**
   * The broker ids arrive as a Kotlin Int collection, which maps to the Java Integer collection
   * the interface declares.
   */
  override fun describeLogDirs(brokers: MutableCollection<Int>?, options: DescribeLogDirsOptions?): DescribeLogDirsResult {
    return adminClient.describeLogDirs(brokers, options)
  }

  override fun describeProducers(partitions: MutableCollection<TopicPartition>?, options: DescribeProducersOptions?): DescribeProducersResult {
    return adminClient.describeProducers(partitions, options)
  }

  override fun describeReplicaLogDirs(replicas: MutableCollection<TopicPartitionReplica>?, options: DescribeReplicaLogDirsOptions?): DescribeReplicaLogDirsResult {
    return adminClient.describeReplicaLogDirs(replicas, options)
  }

  override fun describeTopics(topics: TopicCollection?, options: DescribeTopicsOptions?): DescribeTopicsResult {
    return adminClient.describeTopics(topics, options)
  }

  override fun describeTransactions(transactionalIds: MutableCollection<String>?, options: DescribeTransactionsOptions?): DescribeTransactionsResult {
    return adminClient.describeTransactions(transactionalIds, options)
  }

  override fun describeUserScramCredentials(users: MutableList<String>?, options: DescribeUserScramCredentialsOptions?): DescribeUserScramCredentialsResult {
    return adminClient.describeUserScramCredentials(users, options)
  }

  /**
   * The electionType picks the election kind, and the partitions set limits which partitions take
   * part; whatever set, or null, the caller gives is passed on untouched.
   */
  override fun electLeaders(electionType: ElectionType?, partitions: MutableSet<TopicPartition>?, options: ElectLeadersOptions?): ElectLeadersResult {
    return adminClient.electLeaders(electionType, partitions, options)
  }

  /**
   * The hmac array identifies the token and is handed on as the same array object, so the caller
   * should not change it while the request is pending. The same holds for renewDelegationToken
   * below.
   */
  override fun expireDelegationToken(hmac: ByteArray?, options: ExpireDelegationTokenOptions?): ExpireDelegationTokenResult {
    return adminClient.expireDelegationToken(hmac, options)
  }

  /**
   * Each AlterConfigOp changes a single key, for example SET retention.ms or DELETE a key, leaving
   * keys that are not listed as they were, whereas alterConfigs above replaces the whole set.
   */
  override fun incrementalAlterConfigs(configs: MutableMap<ConfigResource, MutableCollection<AlterConfigOp>>?, options: AlterConfigsOptions?): AlterConfigsResult {
    return adminClient.incrementalAlterConfigs(configs, options)
  }

  override fun listConsumerGroupOffsets(groupId: String?, options: ListConsumerGroupOffsetsOptions?): ListConsumerGroupOffsetsResult {
    return adminClient.listConsumerGroupOffsets(groupId, options)
  }

  override fun listConsumerGroups(options: ListConsumerGroupsOptions?): ListConsumerGroupsResult {
    return adminClient.listConsumerGroups(options)
  }

  /**
   * OffsetSpec per partition chooses what to look up, such as earliest, latest or the first offset
   * at or after a timestamp; the result maps each requested TopicPartition to its answer.
   */
  override fun listOffsets(topicPartitionOffsets: MutableMap<TopicPartition, OffsetSpec>?, options: ListOffsetsOptions?): ListOffsetsResult {
    return adminClient.listOffsets(topicPartitionOffsets, options)
  }

  /**
   * An empty Optional asks for every reassignment in progress, while a present set narrows the
   * listing to those partitions.
   */
  override fun listPartitionReassignments(partitions: Optional<MutableSet<TopicPartition>>?, options: ListPartitionReassignmentsOptions?): ListPartitionReassignmentsResult {
    return adminClient.listPartitionReassignments(partitions, options)
  }

  override fun listTopics(options: ListTopicsOptions?): ListTopicsResult {
    return adminClient.listTopics(options)
  }

  override fun listTransactions(options: ListTransactionsOptions?): ListTransactionsResult {
    return adminClient.listTransactions(options)
  }

  /**
   * Whatever map the wrapped client returns is handed back as it is, so the metrics seen here are
   * the wrapped client's own.
   */
  override fun metrics(): MutableMap<MetricName, out Metric> {
    return adminClient.metrics()
  }

  override fun removeMembersFromConsumerGroup(groupId: String?, options: RemoveMembersFromConsumerGroupOptions?): RemoveMembersFromConsumerGroupResult {
    return adminClient.removeMembersFromConsumerGroup(groupId, options)
  }

  override fun renewDelegationToken(hmac: ByteArray?, options: RenewDelegationTokenOptions?): RenewDelegationTokenResult {
    return adminClient.renewDelegationToken(hmac, options)
  }

  /**
   * The annotation mirrors the interface's marking of this call as unstable, so its behaviour may
   * differ between Kafka client releases.
   */
  @InterfaceStability.Unstable
  override fun unregisterBroker(brokerId: Int, options: UnregisterBrokerOptions?): UnregisterBrokerResult {
    return adminClient.unregisterBroker(brokerId, options)
  }

  /**
   * Each map key is a feature name and each FeatureUpdate gives its new level, so several features
   * can be changed in one request.
   */
  override fun updateFeatures(featureUpdates: MutableMap<String, FeatureUpdate>?, options: UpdateFeaturesOptions?): UpdateFeaturesResult {
    return adminClient.updateFeatures(featureUpdates, options)
  }

  /**
   * Runs when the platform disposes this object or its parent. Dispose returns once the block has
   * been passed to executeOnPooledThread, and the actual close happens inside that block.
   */
  override fun dispose() {
    executeOnPooledThread {
      try {
        // The ten-second bound caps how long the close may wait for pending requests before the
        // client stops, so a broker that does not answer cannot hold the closing work open without
        // end.
        adminClient.close(Duration.ofSeconds(10))
      }
      catch (t: Throwable) {
        // Catching Throwable keeps any failure during close, including an error, inside the block;
        // it is only logged as a warning, so whoever disposed this object never sees it.
        logger.warn("Cannot close kafka client", t)
      }
    }
  }
}

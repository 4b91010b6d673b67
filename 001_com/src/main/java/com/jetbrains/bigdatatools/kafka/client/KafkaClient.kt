package com.jetbrains.bigdatatools.kafka.client

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionData
import org.apache.kafka.clients.admin.AdminClient
import org.apache.kafka.clients.admin.DescribeClusterOptions
import java.util.Properties
import java.util.concurrent.TimeUnit

/**
 * The client side of one connection: its properties and the admin client, closed when this is disposed.
 */
class KafkaClient(val connectionData: KafkaConnectionData) : Disposable {
  val kafkaProps: Properties = connectionData.clientProperties().apply {
    putIfAbsent("default.api.timeout.ms", TIMEOUT_MS.toString())
    putIfAbsent("request.timeout.ms", TIMEOUT_MS.toString())
  }

  val adminClient: BdtKafkaAdminClient by lazy {
    withPluginClassLoader { BdtKafkaAdminClient(AdminClient.create(kafkaProps)) }.also { Disposer.register(this, it) }
  }

  /**
   * Throws when the cluster does not answer within the timeout.
   */
  fun checkConnection() {
    adminClient.describeCluster(DescribeClusterOptions().timeoutMs(TIMEOUT_MS)).nodes().get(TIMEOUT_MS + 1000L, TimeUnit.MILLISECONDS)
  }

  override fun dispose() = Unit

  companion object {
    const val TIMEOUT_MS = 10000

    /** Kafka loads configured classes through the context class loader, which must see the plug-in's classes. */
    fun <T> withPluginClassLoader(block: () -> T): T {
      val thread = Thread.currentThread()
      val old = thread.contextClassLoader
      thread.contextClassLoader = KafkaClient::class.java.classLoader
      try {
        return block()
      }
      finally {
        thread.contextClassLoader = old
      }
    }
  }
}

/*
 * Starts a stub server in a child JVM and returns the port it listens on, so tests reach the
 * broker and the registry over localhost. The `lazy` properties call `start` on first use, which
 * picks a free port, launches the main class with that port, and reads the merged stdout/stderr
 * through a daemon thread into a queue. The calling thread polls that queue for the server's ready
 * line.
 */
package com.jetbrains.bigdatatools.kafka

import java.io.File
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The broker and the registry stand-in of stubs/servers-kafka, each started once in its own JVM and stopped when the
 * test JVM exits.
 */
object KafkaServers {
  /**
   * The first read blocks until the process prints a line starting with "Kafka ready". Later reads
   * return the same port without starting another process.
   */
  val brokerPort: Int by lazy { start("servers.kafka.KafkaServer", "Kafka ready") }
  val registryPort: Int by lazy { start("servers.kafka.SchemaRegistryServer", "Schema registry ready") }

  fun freePort() = ServerSocket(0).use { it.localPort }

  private fun start(main: String, readyLine: String): Int {
    val dir = File(System.getProperty("servers.kafka.dir") ?: "../stubs/servers-kafka/target")
    // The compiled classes come first, then the dependency classpath stored as one line in
    // runtime-classpath.txt.
    val classpath = File(dir, "classes").path + File.pathSeparator + File(dir, "runtime-classpath.txt").readText().trim()
    val port = freePort()
    val java = File(System.getProperty("java.home"), "bin/java").path
    val process = ProcessBuilder(java, "-cp", classpath, main, port.toString()).redirectErrorStream(true).start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroyForcibly() })
    val lines = LinkedBlockingQueue<String>()
    Thread { process.inputStream.bufferedReader().forEachLine { lines.add(it) } }.apply { isDaemon = true }.start()
    val deadline = System.currentTimeMillis() + 120_000
    while (System.currentTimeMillis() < deadline) {
      // After a one-second poll with no line, the loop keeps waiting while the process lives. Once
      // the process has exited, it leaves early and fails with everything the process printed.
      val line = lines.poll(1, TimeUnit.SECONDS) ?: if (process.isAlive) continue else break
      if (line.startsWith(readyLine)) return port
    }
    error("$main did not start: ${lines.joinToString("\n")}")
  }
}

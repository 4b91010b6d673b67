package com.jetbrains.bigdatatools.kafka.rfs

/**
 * SASL mechanisms offered on the connection page; [mechanism] is the value of sasl.mechanism.
 */
enum class KafkaSaslMechanism(val title: String, val mechanism: String) {
  PLAIN("PLAIN", "PLAIN"),
  SCRAM_SHA_256("SCRAM-SHA-256", "SCRAM-SHA-256"),
  SCRAM_SHA_512("SCRAM-SHA-512", "SCRAM-SHA-512"),
  KERBEROS("Kerberos", "GSSAPI"),
  AWS_IAM("AWS IAM", "AWS_MSK_IAM")
}

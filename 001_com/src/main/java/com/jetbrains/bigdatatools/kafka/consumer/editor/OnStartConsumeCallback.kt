/*
 * Zero-argument callable reference bound to a receiver that calls onStartConsume on it. A receiver
 * that is not a KafkaConsumerPanel fails the cast with a ClassCastException.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnStartConsumeCallback(receiver: Any?) :
  FunctionReferenceImpl(
    0,
    receiver,
    KafkaConsumerPanel::class.java,
    "onStartConsume",
    "onStartConsume()V",
    0
  ),
  () -> Any? {
  override fun invoke() = (receiver as KafkaConsumerPanel).onStartConsume()
}

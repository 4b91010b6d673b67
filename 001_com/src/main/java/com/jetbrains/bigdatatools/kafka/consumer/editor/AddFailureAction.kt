/*
 * Appends a failed Result wrapping the given throwable to the owner's output model.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

internal class AddFailureAction(private val owner: KafkaConsumerPanel, private val t: Throwable) : () -> Unit {
  override fun invoke() {
    val model = owner.outputModel
    model.addElement(Result.failure(t))
  }
}

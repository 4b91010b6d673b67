/*
 * Appends a consumed record to the owner's output model as a successful Result, then also passes
 * it to the table status.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import org.apache.kafka.clients.consumer.ConsumerRecord

internal class AddRecordAction(private val owner: KafkaConsumerPanel, private val record: ConsumerRecord<Any, Any>) : () -> Unit {
  override fun invoke() {
    val model = owner.outputModel
    model.addElement(Result.success(record))

    // The status is updated only after its delegate is initialized, so records added before then
    // are not counted there.
    if (owner.outputTableStatusDelegate.isInitialized())
      owner.outputTableStatus.addRecord(record)
  }
}

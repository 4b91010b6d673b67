/*
 * Unbound reference to KafkaConnectionData's properties, readable on any instance.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionData

internal val propertiesEditorReference = KafkaConnectionData::properties

/*
 * Unbound reference to KafkaConnectionData's propertyFilePath, readable on any instance.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionData

internal val propertiesFileReference = KafkaConnectionData::propertyFilePath

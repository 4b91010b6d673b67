/*
 * Exposes a property reference to the broker configuration source of the connection data.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionData

internal val BrokerConfigurationSourceProperty = KafkaConnectionData::brokerConfigurationSource

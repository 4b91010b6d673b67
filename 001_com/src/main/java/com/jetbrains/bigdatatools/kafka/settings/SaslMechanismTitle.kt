/*
 * Maps a SASL mechanism to its display title for list rendering.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.jetbrains.bigdatatools.kafka.rfs.KafkaSaslMechanism

internal val SaslMechanismTitle: (KafkaSaslMechanism) -> String? = { it.title }

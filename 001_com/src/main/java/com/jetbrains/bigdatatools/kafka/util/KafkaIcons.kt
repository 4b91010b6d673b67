/*
 * Holds the Kafka icon, loaded from the bundled SVG resource path.
 */
package com.jetbrains.bigdatatools.kafka.util

import com.intellij.openapi.util.IconLoader

import javax.swing.Icon

object KafkaIcons {
  val MAIN_ICON: Icon = IconLoader.getIcon("/icons/kafka.svg")
}

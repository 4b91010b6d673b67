/*
 * Renders a StorageProducerConfig in a list through a DefaultListCellRenderer. It passes the
 * config's toString() text, or an empty string for null, so selection and focus look like a
 * standard list.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.jetbrains.bigdatatools.kafka.common.settings.StorageProducerConfig
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

/**
 * Shows a saved producer preset as its topic and key.
 */
class RunProducerConfigCellRenderer : ListCellRenderer<StorageProducerConfig> {
  private val delegate = DefaultListCellRenderer()

  override fun getListCellRendererComponent(list: JList<out StorageProducerConfig>?, value: StorageProducerConfig?, index: Int,
                                            isSelected: Boolean, cellHasFocus: Boolean): Component =
    delegate.getListCellRendererComponent(list, value?.toString() ?: "", index, isSelected, cellHasFocus)
}

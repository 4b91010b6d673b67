/*
 * Renders region entities in a list, drawing a padded horizontal line for separator entries and a
 * labelled row for real regions; any other value keeps the default rendering.
 */
package org.com.jetbrains.bigdatatools.aws.common.ui

import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.JSeparator
import javax.swing.SwingConstants
import org.com.jetbrains.bigdatatools.aws.common.settings.models.AwsRegionEntity

class AwsRegionEntityRenderer : DefaultListCellRenderer() {
  private val separator = JSeparator(SwingConstants.HORIZONTAL).apply {
    border = BorderFactory.createEmptyBorder(10, 5, 10, 5)
  }

  override fun getListCellRendererComponent(list: JList<*>?,
                                            value: Any?,
                                            index: Int,
                                            isSelected: Boolean,
                                            cellHasFocus: Boolean): Component {
    val component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
    // Null or non-entity values keep the default label.
    val entity = value as? AwsRegionEntity ?: return component
    // Entities with empty id mark group boundaries
    if (entity.id.isEmpty()) {
      // One separator instance is reused for every separator row, so those rows ignore selection
      // and focus.
      return separator
    }

    // Sets the text on this renderer, which is the component the default renderer returned; title
    // T with id i gives "T [i]".
    text = if (entity.title.isEmpty()) entity.id else "${entity.title} [${entity.id}]"
    return component
  }
}

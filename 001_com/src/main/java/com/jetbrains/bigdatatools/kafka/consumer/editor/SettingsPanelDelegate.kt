/*
 * Builds the consumer settings view with the IntelliJ UI DSL. The main part is a form with topics,
 * format, range and filter, partitions and advanced settings, wrapped in a vertical scroll pane.
 * Below it sits a fixed bar with listen, stop, refresh and pause buttons and a delay field. The
 * owner supplies every component, and each row gets its content from a helper object built from
 * the owner. On macOS the buttons are bottom-aligned and a warning row is added under them.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.RowLayout
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants

// Панель настроек консьюмера: прокручиваемые настройки и нижняя панель с кнопками
internal class SettingsPanelDelegate(private val owner: KafkaConsumerPanel) : () -> JPanel {
  override fun invoke(): JPanel {
    val builder = com.intellij.ui.dsl.builder.panel {
      row(KafkaMessagesBundle.message("settings.label.topics")) {
        // Each helper is a function object: it is constructed with the owner and then invoked on
        // the current row or indent builder to add its cells there.
        KafkaConsumerPanelTopicRow(owner)(this)
      }
      group(KafkaMessagesBundle.message("settings.title.format")) {
        FormatSettingsGroup(owner)(this)
      }
      group(KafkaMessagesBundle.message("settings.title.range.filters")) {
        row(KafkaMessagesBundle.message("settings.filters.from")) {
          StartFromRow(owner)(this)
        }
        indent {
          StartOptionsIndent(owner)(this)
        }
        row(KafkaMessagesBundle.message("settings.filters.limit")) {
          LimitComboRow(owner)(this)
        }
        indent {
          LimitOptionsIndent(owner)(this)
        }
        row(KafkaMessagesBundle.message("settings.filter")) {
          FilterComboRow(owner)(this)
        }
        indent {
          FilterPanelIndent(owner)(this)
        }
      }
      group(KafkaMessagesBundle.message("settings.title.partitions")) {
        row(KafkaMessagesBundle.message("settings.partitions")) {
          // The partition field fills the row and takes the resizable column, so it widens with
          // the panel.
          cell(owner.partitionField).align(com.intellij.ui.dsl.builder.AlignX.FILL).resizableColumn()
        }
      }

      row {
        cell(owner.advancedSettings)
      }
    }
    // Only a left inset is set, so the form is not flush against the scroll pane's left edge.
    builder.border = BorderFactory.createEmptyBorder(0, 10, 0, 0)
    val scroll = JBScrollPane(builder,
                              ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER).apply {
      // Horizontal scrolling is disabled, so the minimum width follows the form's minimum width
      // and the form cannot be squeezed below its content. The height minimum stays as computed.
      minimumSize = Dimension(builder.minimumSize.width, minimumSize.height)
      border = BorderFactory.createEmptyBorder()
    }

    // The listen button and the macOS warning icon share this width group, so the warning text
    // lines up with the stop button's column.
    val twoColumnAlignWidthGroup = "ButtonAndComment"
    val bottomPanel = com.intellij.ui.dsl.builder.panel {
      row {
        cell(owner.listenButton)
          .widthGroup(twoColumnAlignWidthGroup)
          .let { if (SystemInfo.isMac) it.align(com.intellij.ui.dsl.builder.AlignY.BOTTOM) else it }
        cell(owner.stopButton)
          .let { if (SystemInfo.isMac) it.align(com.intellij.ui.dsl.builder.AlignY.BOTTOM) else it }
        cell(owner.refreshButton)
        cell(owner.pauseButton).let { if (SystemInfo.isMac) it.align(com.intellij.ui.dsl.builder.AlignY.BOTTOM) else it }
        label(KafkaMessagesBundle.message("settings.delay"))
        cell(owner.delayField)
        label(KafkaMessagesBundle.message("settings.ms"))
      }.layout(RowLayout.PARENT_GRID)

      if (SystemInfo.isMac) {
        row {
          cell(JLabel(AllIcons.General.BalloonWarning)).widthGroup(twoColumnAlignWidthGroup).applyToComponent {
            border = BorderFactory.createEmptyBorder(0, 3, 0, 0)
          }
          // The warning text ends with the listen button's current label, read once when the panel
          // is built.
          label("${KafkaMessagesBundle.message("settings.delay.compilation.1")} ${owner.listenButton.text}")
        }
      }
    }.apply {
      border = BorderFactory.createEmptyBorder(10, 10, 10, 10)
    }

    // The scroll pane takes the remaining space, while the button bar stays fixed at the bottom.
    return JPanel(BorderLayout()).apply {
      add(scroll, BorderLayout.CENTER)
      add(bottomPanel, BorderLayout.SOUTH)
    }
  }
}

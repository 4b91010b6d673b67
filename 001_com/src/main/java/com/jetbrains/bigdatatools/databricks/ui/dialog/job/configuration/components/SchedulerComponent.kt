/*
 * Edits a job's cron schedule. A type combo box chooses between manual and scheduled, and only the
 * scheduled choice shows a row with a cron expression field and a time zone picker. The controls
 * are seeded from the given schedule and laid out when component is read, and value turns them
 * back into a CronSchedule. The cron row's visibility follows the selected type, both through the
 * combo listener and through a sync done at layout time.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.CronSchedule
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import java.util.TimeZone
import javax.swing.JLabel
import javax.swing.JTextField

class SchedulerComponent(panel: MigPanel, schedule: CronSchedule?) : UiComponent {
  // Created before typeField: selecting the initial item fires the listener, which updates this panel.
  private val cronPanel = MigPanel()

  private val typeField = ComboBox(Type.values()).apply {
    renderer = CustomListCellRenderer({ it.value })
    // The listener ignores the event state, so it also runs for the deselected item; Swing sends
    // the selected event after that, so the last call leaves visibility matching the new choice.
    addItemListener { e ->
      val scheduleType = e.item as Type
      updateVisibilityOfSchedule(scheduleType)
    }
    // Only a pause status of exactly UNPAUSED counts as scheduled; a null schedule or any other
    // status starts as manual.
    item = if (schedule?.pauseStatus == UNPAUSED_STATUS) Type.SCHEDULED else Type.MANUAL
  }

  private val cronField = JTextField(schedule?.quartzCronExpression ?: "")

  /**
   * The label uses the raw offset and ignores daylight saving, e.g. a raw offset of 19800000 ms
   * gives 19800 s, hour 5, minutes 30, and the label "(GMT+5:30) id".
   */
  private val timeZones = TimeZone.getAvailableIDs().map {
    val timeZone: TimeZone = TimeZone.getTimeZone(it)
    val offset = timeZone.rawOffset / 1000
    val hour = offset / 3600
    // abs keeps minutes positive for western zones: -12600 s gives hour -3, and the remainder of
    // -30 minutes becomes 30.
    val minutes = Math.abs(offset % 3600 / 60)

    TimeZoneItem(it, String.format("(GMT%+d:%02d) %s", hour, minutes, it))
  }

  private val timeZoneField = ComboBox(timeZones.toTypedArray()).apply {
    renderer = CustomListCellRenderer({ it.name })
    // With no schedule or no matching id, the combo keeps its default selection.
    timeZones.find { it.id == schedule?.timezoneId }?.let {
      item = it
    }
  }

  private val block = MigBlock(panel)

  override val component: MigBlock get() {
    block.title(DbMessagesBundle.message("dialog.job.configuration.scheduler.title"))
    block.shortRow(DbMessagesBundle.message("dialog.job.configuration.scheduler.field.type"), typeField)

    cronPanel.add(JLabel(DbMessagesBundle.message("job.dialog.cron.label")), UiUtil.gapLeft)
    cronPanel.add(cronField, UiUtil.pushXGrowX)
    cronPanel.add(timeZoneField, UiUtil.wrap)
    block.block(cronPanel)
    // Syncs the cron row with the type chosen so far, whether or not the listener fired during
    // setup.
    updateVisibilityOfSchedule(typeField.item)
    return block
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }

  override val value: CronSchedule? get() {
    return if (typeField.item == Type.SCHEDULED) {
      // A missing time zone selection yields an empty id; the cron text is passed on as typed,
      // without validation.
      CronSchedule(cronField.text, (timeZoneField.selectedItem as? TimeZoneItem)?.id ?: "", UNPAUSED_STATUS)
    }
    else {
      null
    }
  }

  private fun updateVisibilityOfSchedule(scheduleType: Type) {
    val isEnable = scheduleType == Type.SCHEDULED
    cronPanel.isVisible = isEnable
  }

  companion object {
    private const val UNPAUSED_STATUS = "UNPAUSED"
    private const val PAUSED_STATUS = "PAUSED"
  }
}

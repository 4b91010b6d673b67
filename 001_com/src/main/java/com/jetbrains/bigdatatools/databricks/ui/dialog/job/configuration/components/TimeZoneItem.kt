package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

/**
 * A time zone of the schedule's list: its id and the name shown (with its offset).
 */
data class TimeZoneItem(val id: String, val name: String)

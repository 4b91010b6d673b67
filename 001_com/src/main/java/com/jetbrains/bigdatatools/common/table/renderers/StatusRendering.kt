package com.jetbrains.bigdatatools.common.table.renderers

/**
 * Status rendering: names shown for failed, successful and warning statuses.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class StatusRendering(val failName: String = "", val successName: String = "", val warningName: String = "")

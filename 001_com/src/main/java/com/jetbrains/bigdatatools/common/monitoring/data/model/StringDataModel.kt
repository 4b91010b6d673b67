package com.jetbrains.bigdatatools.common.monitoring.data.model

/**
 * A text loaded from a monitoring server, such as a log or a thread dump.
 */
open class StringDataModel : DataModel<String>()

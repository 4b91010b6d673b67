/*
 * Names a tutorial video: dialog title, video code, start offset in seconds.
 */
package com.jetbrains.bigdatatools.common.util

import org.jetbrains.annotations.Nls

data class VideoDescription(@Nls val title: String, val videoCode: String, val offsetSeconds: Int = 0)

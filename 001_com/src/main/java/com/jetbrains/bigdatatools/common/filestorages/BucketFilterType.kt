/*
 * Lists the ways a comma-separated bucket filter can be matched against a bucket name, each with a
 * localized title from the message bundle.
 */
package com.jetbrains.bigdatatools.common.filestorages

import com.jetbrains.bigdatatools.common.util.MessagesBundle

enum class BucketFilterType(val title: String) {
  MATCH(MessagesBundle.message("storage.filter.type.match")),
  START_WITH(MessagesBundle.message("storage.filter.type.startwith")),
  CONTAINS(MessagesBundle.message("storage.filter.type.contains")),
  REGEX(MessagesBundle.message("storage.filter.type.regex")),
}

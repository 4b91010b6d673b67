/*
 * Lets a driver offer bucket creation: a dialog (which may be null), a localized action title, and
 * an availability flag that defaults to true.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.intellij.openapi.util.NlsActions
import com.jetbrains.bigdatatools.common.util.MessagesBundle

interface BucketableDriver {
  fun getCreateBucketDialog(): CreateBucketDialog?

  @NlsActions.ActionText
  fun getCreateBucketText(): String = MessagesBundle.message("rfs.create.bucket.action.title")

  fun isCreateBucketAvailable(): Boolean = true
}

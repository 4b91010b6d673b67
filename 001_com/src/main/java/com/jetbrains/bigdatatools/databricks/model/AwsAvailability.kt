/*
 * Lists three AWS availability choices. Each carries a localized title that is looked up in
 * DbMessagesBundle by key when the enum constants are initialized.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

import org.jetbrains.annotations.Nls

enum class AwsAvailability(@Nls val title: String) {
  SPOT(DbMessagesBundle.message("dialog.cluster.aws.instance.availability.spot")),
  ON_DEMAND(DbMessagesBundle.message("dialog.cluster.aws.instance.availability.onDemand")),
  SPOT_WITH_FALLBACK(DbMessagesBundle.message("dialog.cluster.aws.instance.availability.spotWithFallback"))
}

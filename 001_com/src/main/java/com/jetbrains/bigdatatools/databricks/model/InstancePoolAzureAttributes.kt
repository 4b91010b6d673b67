package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * Attributes set during Azure instance pool creation which are related to Microsoft Azure.
 */
data class InstancePoolAzureAttributes(
  @Json(name = "availability")
  val availability: AzureAvailability,

  @Json(name = "spot_bid_max_price")
  val spotBidMaxPrice: Double = -1.0)
